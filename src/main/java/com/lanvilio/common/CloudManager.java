/*
 * Wraps the native cloud and premise account calls (login by password, auth code or PIN, cancel,
 * saved-user history, server lookups) and adds performance tracking and logging around most of
 * them. accountChange receives account state changes, keeps only one account and protocol, and
 * turns changes of state into login-in or login-out callbacks for registered
 * CloudAccountRegisterListeners. Display-name lookups are cached in mCloudNumber and mUserName:
 * getUserName fills them lazily from the stored cloud profile, and updateUserName, called on state
 * changes away from 2, refreshes them.
 */
package com.lanvilio.common;

import android.text.TextUtils;

import com.lanvilio.common.data.CloudProfile;
import com.lanvilio.utils.PerformanceTrack;
import com.lanvilio.vcm.logic.response.GetAccountNatInfoResponse;
import com.lanvilio.vcm.logic.response.LoginInCloudAuthResponse;
import com.lanvilio.vcm.logic.util.LogicManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nortaDex.Contact;
import nortaDex.LogicInterface;

/**
 * 云登录相关
 */
public class CloudManager {

    private static CloudManager instance;

    public final static String TAG = CloudManager.class.getSimpleName();

    private List<CloudAccountRegisterListener> mLsnrs = new CopyOnWriteArrayList<CloudAccountRegisterListener>();

    /**
     * Cached account number from the cloud profile, which is used as the key to look up the
     * display name.
     */
    private String mCloudNumber;

    private String mUserName;

    private CloudManager() {
    }

    public synchronized static CloudManager getInstance() {
        if (instance == null) {
            instance = new CloudManager();
        }
        return instance;
    }

    public synchronized void registerAccountListener(CloudAccountRegisterListener lsnr) {
        if (!mLsnrs.contains(lsnr)) {
            mLsnrs.add(lsnr);
        }
    }

    public synchronized void unregisterAccountListener(CloudAccountRegisterListener lsnr) {
        mLsnrs.remove(lsnr);
    }

    public interface CloudAccountRegisterListener {

        int FLAG_LOGIN_IN = 1;

        int FLAG_LOGIN_OUT = 2;

        public void onCloudRegisterStateChanged(int flag);
    }

    /**
     * Last accepted state. It starts at -1, so the first report always counts as a change; it is
     * stored only on entering state 2 or on leaving it.
     */
    private int cloudAccountSate = -1;

    /**
     * Example trace: from -1, state 1 sends nothing, keeps -1 and refreshes the user name; then
     * state 2 sends FLAG_LOGIN_IN and stores 2; then state 1 sends FLAG_LOGIN_OUT, stores 1 and
     * refreshes the name. A repeated state is ignored. Reports for other accounts or protocols are
     * dropped before any comparison.
     */
    void accountChange(int account, int state, int protocol) {
        if (account != 1) {
            return;
        }

        if (protocol != 2)
            return;
        if (cloudAccountSate != state) {
            if (state == 2) {
                DebugLog.i(TAG, "CloudAccount STATE_REGED");
                cloudAccountSate = state;
                for (CloudAccountRegisterListener lsnr : mLsnrs) {
                    lsnr.onCloudRegisterStateChanged(CloudAccountRegisterListener.FLAG_LOGIN_IN);
                }
            } else {//连接中、注销
                // A non-2 state notifies listeners only when the stored state was 2, so repeated
                // non-2 reports from a state never reached 2 produce no callbacks.
                if (cloudAccountSate == 2) {//已经登录
                    DebugLog.i(TAG, "CloudAccount STATE_REGED");
                    cloudAccountSate = state;
                    for (CloudAccountRegisterListener lsnr : mLsnrs) {
                        lsnr.onCloudRegisterStateChanged(CloudAccountRegisterListener.FLAG_LOGIN_OUT);
                    }
                }
                // Runs on every accepted non-2 change, whether or not a logout callback was sent.
                updateUserName();
            }
        }
    }

    public boolean loginByAccount(String userName, String pwd, boolean isRememberPwd, String server) {
        PerformanceTrack.startTrack("loginByAccount");
        DebugLog.i(TAG, "cloudLogin account:" + userName + ",isRememberPwd:" + isRememberPwd + ",server:" + server);
        boolean ret = LogicInterface.cloudLoginByUserAndPassword(userName, pwd, isRememberPwd, server);
        PerformanceTrack.endTrackWithWarning("loginByAccount");
        return ret;
    }

    public int getAccountNatInfo() {
        GetAccountNatInfoResponse response = LogicManager.getAccountNatInfo(1);
        // Returns 0 when the response is not successful, so 0 also stands for a failed query.
        return ModelUtil.isSuccess(response) ? response.getBody().getINatInfo() : 0;
    }

    public boolean premiseLoginByAccount(String strNumber, String strPassword, boolean bRememberPwd, String strServer, String strProxyServer) {
        PerformanceTrack.startTrack("loginByAccount");
        DebugLog.i(TAG, "ymsLogin account:" + strNumber + ",isRememberPwd:" + bRememberPwd + ",server:" + strServer + ",ProxyServer:" + strProxyServer);
        boolean ret = LogicInterface.premiseLoginByUserAndPassword(strNumber, strPassword, bRememberPwd, strServer, strProxyServer);
        PerformanceTrack.endTrackWithWarning("loginByAccount");
        return ret;
    }

    /**
     * Unlike the other login methods, this one goes through LogicManager and reports the
     * response's success flag, without performance tracking or logging.
     */
    public boolean premiseLoginWithAuth(String userName, String password, String authCode, boolean isRememberPwd, String server, String proxyServer) {
        LoginInCloudAuthResponse response = LogicManager.loginInCloudAuth(userName, password, authCode, isRememberPwd, server, proxyServer);
        return ModelUtil.isSuccess(response);
    }

    public boolean loginByPinCode(String pinCode, String server) {
        PerformanceTrack.startTrack("loginByPinCode");
        DebugLog.i(TAG, "loginByPinCode server " + server);
        boolean ret = LogicInterface.cloudLoginByPincode(pinCode, server);
        PerformanceTrack.endTrackWithWarning("loginByPinCode");
        return ret;
    }

    public void cancelLogin() {
        PerformanceTrack.startTrack("cancelLogin");
        DebugLog.i(TAG, "cancelLogin ");
        LogicInterface.cloudCancelLogin();
        PerformanceTrack.endTrackWithWarning("cancelLogin");
    }

    /**
     * Issues the same native cancel call as cancelLogin and always returns true.
     */
    public boolean loginOut() {
        PerformanceTrack.startTrack("loginOut");
        DebugLog.i(TAG, "loginOut ");
        LogicInterface.cloudCancelLogin();
        PerformanceTrack.endTrackWithWarning("loginOut");
        return true;
    }

    public String[] getHistroyUserList(boolean isPremise) {
        PerformanceTrack.startTrack("getHistroyUserList");
        String[] ret = LogicInterface.cloudGetHistroyUserList(isPremise);
        PerformanceTrack.endTrackWithWarning("getHistroyUserList");
        return ret;
    }

    public void delHistoryUser(String userName, boolean isPremise) {
        PerformanceTrack.startTrack("delHistoryUser");
        LogicInterface.cloudDeleteUser(userName, isPremise);
        PerformanceTrack.endTrackWithWarning("delHistoryUser");
    }

    public String getPwdByUserName(String userName, boolean isPremise) {
        // A null or empty user name returns "" without calling the native layer.
        return TextUtils.isEmpty(userName) ? "" : LogicInterface.cloudGetPasswordByUser(userName, isPremise);
    }

    public boolean cloudContactAvaliable() {
        return Contact.isCloudContactAvaliable();
    }

    public boolean isUsingYmsAccount() {
        return LogicInterface.isUsingYMSAccount();
    }

    public String getCloudServer(String accountNumber, boolean isPremise) {
        return LogicInterface.getCloudServer(accountNumber, isPremise);
    }

    public String getCloudOutboundServer(String accountNumber, boolean isPremise) {
        return LogicInterface.getCloudOutboundServer(accountNumber, isPremise);
    }

    public int getCloudErrorCode() {
        return LogicInterface.getCloudErrorCode();
    }

    /**
     * Returns "" when no cloud profile is stored. Both the number and the name stay cached until
     * updateUserName runs, but an empty name lookup is retried on the next call.
     */
    public String getUserName() {
        if (TextUtils.isEmpty(mCloudNumber)) {
            CloudProfile cp = SettingsManager.getInstance().getCloudProfile();
            if (cp == null) {
                return "";
            } else {
                mCloudNumber = cp.userNumber;
            }
        }
        if (TextUtils.isEmpty(mUserName)) {
            PerformanceTrack.startTrack("getCloudUserName");
            mUserName = ContactManager.getInstance().getCloudNameByNumber(mCloudNumber);
            PerformanceTrack.endTrackWithWarning("getCloudUserName");
        }
        return mUserName;
    }

    void updateUserName() {
        // Overwrites both caches whenever a profile exists; with no profile, the old values are
        // kept.
        CloudProfile cp = SettingsManager.getInstance().getCloudProfile();
        if (cp != null) {
            mCloudNumber = cp.userNumber;
            PerformanceTrack.startTrack("updateCloudUserName");
            mUserName = ContactManager.getInstance().getCloudNameByNumber(mCloudNumber);
            PerformanceTrack.endTrackWithWarning("updateCloudUserName");
        }
    }

}
