/*
 * A static bridge to native code for camera, call, account, config, cloud-login and crash-report
 * functions. Almost every member is a native declaration whose body is implemented on the native
 * side. The class also defines int constants for value types, call protocols and video types.
 * UpdateCapturedOrientationAuto is the only method with Java logic: it reads the current display
 * rotation, converts it to degrees and passes it to the native UpdateCapturedOrientation.
 */
package nortaDex;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

/**
 * 本类提供的是与JNI层的接口。
 */
@SuppressWarnings("JniMissingFunction")
public class LogicInterface {
    /**
     * Three value-type codes, 0 to 2. setConfig and getConfig take a matching int type argument.
     */
    public final static int CKT_STR = 0;
    public final static int CKT_INT = 1;
    public final static int CKT_FLOAT = 2;

    /**
     * Protocol codes start at 1; AUTO is a third value alongside H323 and SIP.
     */
    public final static int PROTOCOL_H323 = 1;
    public final static int PROTOCOL_SIP  = 2;
	public final static int PROTOCOL_AUTO = 3;

	/**
	 * Video-type codes 0 to 4, where 0 is the unknown case. setLayout takes an int videoType.
	 */
	public final static int VT_UNKNOW      = 0;
	public final static int VT_LOCAL       = 1;
	public final static int VT_REMOTE      = 2;
	public final static int VT_SHARE_SEND  = 3;
	public final static int VT_SHARE_RECV  = 4;

	/**
	 * Receives degrees in the set 0, 90, 180 or 270 when called through
	 * UpdateCapturedOrientationAuto.
	 */
	public native static void UpdateCapturedOrientation(int iDegrees);

	/**
	 * If the shared context is null, it returns without calling native code. Otherwise, for
	 * example, Surface.ROTATION_90 becomes 90 before it reaches UpdateCapturedOrientation. An
	 * unexpected rotation value leaves the result at 0.
	 */
	public static void UpdateCapturedOrientationAuto() {
		Context context = JavaInterface.getInstance().getContext();
		if (context == null) {
			return;
		}
		WindowManager windowMgr = (WindowManager)
				context.getSystemService(Context.WINDOW_SERVICE);
		// getRotation reports the display rotation relative to its natural orientation, as one of
		// the four Surface constants.
		int rotation = windowMgr.getDefaultDisplay().getRotation();
		int iRotaion = 0;
		switch (rotation) {
			case Surface.ROTATION_0:iRotaion = 0;break;
			case Surface.ROTATION_90:iRotaion = 90;break;
			case Surface.ROTATION_180:iRotaion = 180;break;
			case Surface.ROTATION_270:iRotaion = 270;break;
			default:break;
		}
		// Logs at error level on every call, not only on failure.
		YlLog.e("LogicInterface", "UpdateCapturedOrientationAuto iOrientation:" + iRotaion);
		UpdateCapturedOrientation(iRotaion);
		return;
	}
	// 得到支持的相机列表***********************************
    public native static cameraDevice[] getCameraList();
    // 相机切换
	public native static void switchCamera(String name);


	/**
	 * The view is typed as Object, so checking its real type is left to the native side.
	 */
	public native static void setLayout(int videoType,int viewId,Object view);

    // 重置摄像头
    public native static void resetCamera();
	// 获取摄像头状态
	public native static int  getCameraState();

	// 获取通话特性
	public native static CallFeatures getCallFeatures();
	/**
	 * Returns a boolean status from native code, as do the DND and login setters below.
	 */
	public native static boolean setCallFeatures(CallFeatures feats);

	// 配置文件操作
	public native static String getTuneDeviceInfo(String key);
	/**
	 * Values pass as strings together with an int type code. getConfig returns its value as a
	 * String.
	 */
	public native static boolean setConfig(String section, String key, int type, String fileName, String fileVal);
	public native static String getConfig(String section, String key, int type, String fileName);

    // 与网络相关的函数
	public native static void notifyNetworkChanged();

    public native static void setApplicationForeground(boolean status);
    public native static String getLocalIP();

	public native static boolean isEnableAEC();
	public native static boolean isEnableANS();
	public native static boolean isEnableAGC();

	public native static void setNoiseBlock(boolean status);
	public native static boolean setDNDOn();
	public native static boolean setDNDOff();
    public native static boolean isDndOn();

    // 通话相关
	public native static void wakeUpThread();

	/**
	 * Returns an int from native code. The call-control methods below all take an int call handle.
	 */
	public native static int  makeCall(int account, boolean video, String remoteUri);
	public native static void hangup(int call);
	public native static boolean answer(int call);
	public native static boolean refuseCall(int call);

	public native static void hold(int call);
	public native static void unHold(int call);
	public native static void mute(int call);
	public native static void unMute(int call);

	public native static void startVideo(int call);
	public native static void stopVideo(int call);
	public native static void muteVideo(int call);
	public native static void unMuteVideo(int call);

	public native static void playDTMF(int dtmf);
	public native static void sendDTMF(int call, int dtmf);

	public native static void setVolumn(int value);
	public native static int  getAudioMode();
	public native static void setAudioMode(int mode);

	public native static TalkData getCallData(int call);
	public native static TalkStatistics getCallStatistics(int call);

	/**
	 * Three redial variants: a generic one, a SIP one with an explicit account ID, and an H323 one
	 * with a display name.
	 */
	public native static int  redial(boolean video, String account);
	public native static int  sipRedial(boolean video, int accountID, String account);
	public native static int  h323Redial(boolean video, String account, String displayName);

    // sip相关
	public native static SipAccountProfile getSipProfile(int account);
	public native static void   setSipProfile(int account, SipAccountProfile data);
	public native static int    getSipAccountState(int account);

	// 对于H323协议,账户只会有一个
	public native static H323AccountProfile getH323Profile();
	public native static void setH323Profile(H323AccountProfile data);
	public native static int getH323AccountState();

	// 云服务相关
	public native static String getCloudOutboundServer(String userName, boolean premise);
	public native static void cloudDeleteUser(String userName, boolean premise);
    public native static String[] cloudGetHistroyUserList(boolean premise);

    public native static boolean cloudLoginByPincode(String pinCode, String server);
    public native static CloudAccountProfile getCloudProfile();
    public native static void cloudCancelLogin();
    public native static int getCloudErrorCode();

    public native static boolean isUsingYMSAccount();

    public native static String cloudGetPasswordByUser(String userName, boolean premise);
    public native static String getCloudServer(String userName, boolean premise);
    public native static boolean cloudLoginByUserAndPassword(String userName, String password, boolean remember, String server);
    public native static boolean premiseLoginByUserAndPassword(String userName, String password, boolean remember, String server, String proxyServer);

    // crash 相关
    public native static boolean isExistCrashForReport();
    public native static void disposeCrashReports();

    /**
     * Start and stop take no arguments. rpc_call exchanges a single string each way.
     */
    public native static void startRpcHttpServer();
	public native static void stopRpcHttpServer();
	public native static String rpc_call(String params);

	public native static void videoEngineStatus(boolean status);

	/**
	 * Both take a path and a patch name as strings and return nothing, so they give the caller no
	 * result.
	 */
	public native static void upgradeConfig(String path, String patchname);
	public native static void upgradeData(String path, String patchname);
}
