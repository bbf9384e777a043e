// Stand-in for the native engine (nortaDex), which cannot be had: the native methods of
// LogicInterface, answered from the stand-in's state in Engine.
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import nortaDex.CloudAccountProfile;
import nortaDex.LogicInterface;
import nortaDex.TalkData;
import nortaDex.TalkStatistics;
import nortaDex.cameraDevice;

@Implements(LogicInterface.class)
public class ShadowLogicInterface {

    // ---- configuration and device

    @Implementation
    protected static String getConfig(String section, String key, int type, String fileName) {
        return Engine.getConfig(section, key, fileName);
    }

    @Implementation
    protected static boolean setConfig(String section, String key, int type, String fileName, String fileVal) {
        return Engine.setConfig(section, key, fileName, fileVal);
    }

    @Implementation
    protected static String getTuneDeviceInfo(String key) {
        return Engine.getTuneDeviceInfo(key);
    }

    @Implementation
    protected static String getLocalIP() {
        return Engine.getLocalIP();
    }

    @Implementation
    protected static cameraDevice[] getCameraList() {
        return Engine.getCameraList();
    }

    @Implementation
    protected static void switchCamera(String name) {
        Engine.switchCamera(name);
    }

    @Implementation
    protected static void resetCamera() {
        Engine.switchCamera(Engine.camera());
    }

    @Implementation
    protected static int getCameraState() {
        return Engine.getCameraState();
    }

    @Implementation
    protected static void wakeUpThread() {
        Engine.wakeUp();
    }

    // ---- cloud and YMS accounts

    @Implementation
    protected static boolean cloudLoginByUserAndPassword(String userName, String password, boolean remember, String server) {
        return Engine.cloudLogin(userName, password, remember, server, "", false);
    }

    @Implementation
    protected static boolean premiseLoginByUserAndPassword(String userName, String password, boolean remember, String server,
                                                           String proxyServer) {
        return Engine.cloudLogin(userName, password, remember, server, proxyServer, true);
    }

    /** The pin code stands for the account it opens. */
    @Implementation
    protected static boolean cloudLoginByPincode(String pinCode, String server) {
        return Engine.cloudLogin(pinCode, "", false, server, "", false);
    }

    @Implementation
    protected static void cloudCancelLogin() {
        Engine.cloudCancelLogin();
    }

    @Implementation
    protected static CloudAccountProfile getCloudProfile() {
        return Engine.getCloudProfile();
    }

    @Implementation
    protected static int getCloudErrorCode() {
        return Engine.getCloudErrorCode();
    }

    @Implementation
    protected static boolean isUsingYMSAccount() {
        return Engine.isUsingYMSAccount();
    }

    @Implementation
    protected static String[] cloudGetHistroyUserList(boolean premise) {
        return Engine.cloudHistoryUsers(premise);
    }

    @Implementation
    protected static void cloudDeleteUser(String userName, boolean premise) {
        Engine.cloudDeleteUser(userName, premise);
    }

    @Implementation
    protected static String cloudGetPasswordByUser(String userName, boolean premise) {
        return Engine.cloudHistory(userName, premise, 2);
    }

    @Implementation
    protected static String getCloudServer(String userName, boolean premise) {
        return Engine.cloudHistory(userName, premise, 0);
    }

    @Implementation
    protected static String getCloudOutboundServer(String userName, boolean premise) {
        return Engine.cloudHistory(userName, premise, 1);
    }

    // ---- calls

    @Implementation
    protected static int makeCall(int account, boolean video, String remoteUri) {
        return Calls.makeCall(account, video, remoteUri);
    }

    @Implementation
    protected static int redial(boolean video, String account) {
        return Calls.makeCall(0, video, account);
    }

    @Implementation
    protected static int sipRedial(boolean video, int accountID, String account) {
        return Calls.sipRedial(video, accountID, account);
    }

    @Implementation
    protected static int h323Redial(boolean video, String account, String displayName) {
        return Calls.h323Redial(video, account, displayName);
    }

    @Implementation
    protected static boolean answer(int call) {
        return Calls.answerCall(call, true);
    }

    @Implementation
    protected static boolean refuseCall(int call) {
        return Calls.refuseCall(call);
    }

    @Implementation
    protected static void hangup(int call) {
        Calls.hangup(call);
    }

    @Implementation
    protected static void mute(int call) {
        Calls.setMute(call, true);
    }

    @Implementation
    protected static void unMute(int call) {
        Calls.setMute(call, false);
    }

    @Implementation
    protected static void muteVideo(int call) {
        Calls.setVideoMute(call, true);
    }

    @Implementation
    protected static void unMuteVideo(int call) {
        Calls.setVideoMute(call, false);
    }

    @Implementation
    protected static void sendDTMF(int call, int dtmf) {
        Calls.sendDTMF(call, dtmf);
    }

    @Implementation
    protected static void playDTMF(int dtmf) {
        Calls.playDTMF(dtmf);
    }

    @Implementation
    protected static void setVolumn(int value) {
        Calls.setVolumn(value);
    }

    @Implementation
    protected static void setAudioMode(int mode) {
        Calls.setAudioMode(mode);
    }

    @Implementation
    protected static void setNoiseBlock(boolean status) {
        Calls.setNoiseBlock(status);
    }

    @Implementation
    protected static TalkData getCallData(int call) {
        return Calls.getCallData(call);
    }

    @Implementation
    protected static void setLayout(int videoType, int viewId, Object view) {
        Calls.setLayout(videoType, view);
    }

    @Implementation
    protected static TalkStatistics getCallStatistics(int call) {
        return Calls.getCallStatistics(call);
    }

    // ---- JSON requests

    @Implementation
    protected static String rpc_call(String params) {
        return Rpc.call(params);
    }
}
