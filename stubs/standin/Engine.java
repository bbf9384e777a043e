// Stand-in for the native engine (nortaDex), which cannot be had: the state that the shadows of
// its native methods share. It works in memory only and opens no connection.
package standin;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nortaDex.CloudAccountProfile;
import nortaDex.JavaInterface;
import nortaDex.LogicInterface;
import nortaDex.TalkLogicEvent;
import nortaDex.cameraDevice;

/**
 * One engine per run. Listeners (one of each kind, set through TalkListenerManager) outlive
 * {@link #reset()}, because the SDK's singletons register them once per JVM; everything else is
 * cleared between tests. Events reach the listeners on the main looper.
 *
 * <p>Configuration: the files, sections and keys that com.lanvilio.common.Settings names. A
 * change to an account's registration keys re-registers it when the looper runs: SIP account N
 * (account.cfg, section AccountN) and H.323 (default.cfg AccountH323 with accounth323.cfg GkServer)
 * report AccountEvent 1 then 2 when enabled with a server and a user, 3 when one is missing, 5 when
 * disabled. SIP reports on its own account with protocol 2, H.323 on account 0 with protocol 1.
 * Cloud and YMS (premise) logins report on account 1 with protocol 2.
 */
public class Engine {
    public static final int CLOUD_ACCOUNT = 1;
    /** getCloudErrorCode after a login without an account (or pin code), or without a server. */
    public static final int CLOUD_ERROR_NO_ACCOUNT = 1;
    public static final int CLOUD_ERROR_NO_SERVER = 2;

    private static final String[] SIP_KEYS = {"Enabled", "Server", "Port", "UserName", "AuthName", "Password",
            "TransPort", "EnableOutbound", "OutBoundServer", "OutBoundPort"};
    private static final String[] H323_KEYS = {"Enable", "H323Name", "Extension", "GkUserName", "GkPassword",
            "GkServer1", "GkServer1Port"};

    private static final Map<Class<?>, Object> listeners = new HashMap<>();

    private static final Map<String, String> config = new HashMap<>();
    /** Changes to each account's registration keys ("h323" for H.323); a pass reports the latest. */
    private static final Map<String, Integer> registrations = new HashMap<>();
    private static final Set<String> queued = new HashSet<>();

    private static CloudAccountProfile cloudProfile;
    private static boolean cloudPremise;
    private static int cloudErrorCode;
    private static int cloudLogins;
    /** Remembered logins, "premise|user" to {server, proxy, password}, most recent last. */
    private static final LinkedHashMap<String, String[]> cloudHistory = new LinkedHashMap<>();

    private static final Map<String, String> tuneDeviceInfo = new HashMap<>();
    private static String camera;
    private static boolean cameraMuted;
    private static int wakeUps;

    static {
        reset();
    }

    /** Clears all but the listeners and the open camera (both set once, at start); called between tests. */
    public static synchronized void reset() {
        config.clear();
        registrations.clear();
        queued.clear();
        cloudProfile = null;
        cloudPremise = false;
        cloudErrorCode = 0;
        cloudLogins = 0;
        cloudHistory.clear();
        cameraMuted = false;
        wakeUps = 0;
        tuneDeviceInfo.clear();
        // the stand-in device: no built-in echo canceller, audio source chosen by the engine
        tuneDeviceInfo.put("buildin_aec", "0");
        tuneDeviceInfo.put("audio_source", "-1");
    }

    // ---- listeners and events

    public static synchronized void setListener(Class<?> kind, Object lsnr) {
        listeners.put(kind, lsnr);
    }

    public static synchronized <T> T listener(Class<T> kind) {
        return kind.cast(listeners.get(kind));
    }

    /** Runs r on the main looper, after what is already queued there. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * The engine starts once the main looper has run what JavaInterface.Init posted (the load of
     * logicService): the next time the looper is idle after Init, OnInitFinish is called once.
     */
    static void startWhenLoaded(final TalkLogicEvent.NativeInitEvent lsnr) {
        Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (JavaInterface.getInstance().getContext() == null) {
                    return true;
                }
                lsnr.OnInitFinish();
                return false;
            }
        });
    }

    private static void reportAccount(final int account, final int state, final int protocol) {
        TalkLogicEvent.AccountEvent lsnr = listener(TalkLogicEvent.AccountEvent.class);
        if (lsnr != null) {
            lsnr.OnAccountStateChaned(account, state, protocol);
        }
    }

    // ---- configuration

    private static String key(String file, String section, String key) {
        return file + "|" + section + "|" + key;
    }

    public static synchronized String getConfig(String section, String key, String file) {
        String value = config.get(key(file, section, key));
        return value == null ? "" : value;
    }

    public static synchronized boolean setConfig(String section, String key, String file, String value) {
        String old = config.put(key(file, section, key), value);
        if (value != null && !value.equals(old)) {
            if ("account.cfg".equals(file) && section.startsWith("Account") && contains(SIP_KEYS, key)) {
                scheduleRegistration(section.substring("Account".length()));
            } else if (("default.cfg".equals(file) && "AccountH323".equals(section)
                    || "accounth323.cfg".equals(file) && "GkServer".equals(section)) && contains(H323_KEYS, key)) {
                scheduleRegistration("h323");
            }
        }
        return true;
    }

    private static boolean contains(String[] keys, String key) {
        for (String k : keys) {
            if (k.equals(key)) {
                return true;
            }
        }
        return false;
    }

    // ---- SIP and H.323 registration

    private static void scheduleRegistration(final String account) {
        registrations.put(account, generation(account) + 1);
        if (queued.add(account)) {
            post(() -> register(account));
        }
    }

    private static synchronized int generation(String account) {
        Integer generation = registrations.get(account);
        return generation == null ? 0 : generation;
    }

    private static void register(final String account) {
        final boolean h323 = "h323".equals(account);
        final String file = h323 ? "default.cfg" : "account.cfg";
        final String section = h323 ? "AccountH323" : "Account" + account;
        final int id = h323 ? 0 : Integer.parseInt(account);
        final int protocol = h323 ? LogicInterface.PROTOCOL_H323 : LogicInterface.PROTOCOL_SIP;
        final int generation;
        int state;
        synchronized (Engine.class) {
            queued.remove(account);
            generation = generation(account);
            boolean enabled = "1".equals(getConfig(section, h323 ? "Enable" : "Enabled", file));
            boolean complete = h323
                    ? !TextUtils.isEmpty(getConfig("GkServer", "GkServer1", "accounth323.cfg"))
                    && !TextUtils.isEmpty(getConfig(section, "H323Name", file))
                    : !TextUtils.isEmpty(getConfig(section, "Server", file))
                    && !TextUtils.isEmpty(getConfig(section, "UserName", file));
            state = !enabled ? 5 : complete ? 1 : 3;
            setState(file, section, state);
        }
        reportAccount(id, state, protocol);
        if (state == 1) {
            post(() -> {
                synchronized (Engine.class) {
                    if (generation(account) != generation) {
                        return; // the settings changed since; the newer pass reports
                    }
                    setState(file, section, 2);
                }
                reportAccount(id, 2, protocol);
            });
        }
    }

    private static synchronized void setState(String file, String section, int state) {
        config.put(key(file, section, "State"), String.valueOf(state));
    }

    // ---- cloud and YMS accounts

    /** Starts a login on account 1: 1 then 2, or 3 (and false) without an account or server. */
    public static boolean cloudLogin(String user, String password, boolean remember, String server, String proxy,
                                     boolean premise) {
        final int login;
        final CloudAccountProfile profile = new CloudAccountProfile();
        synchronized (Engine.class) {
            login = ++cloudLogins;
            cloudProfile = profile;
            cloudPremise = premise;
            profile.m_strUserName = user;
            cloudErrorCode = TextUtils.isEmpty(user) ? CLOUD_ERROR_NO_ACCOUNT
                    : TextUtils.isEmpty(server) ? CLOUD_ERROR_NO_SERVER : 0;
            profile.m_iState = cloudErrorCode != 0 ? 3 : 1;
            profile.m_strErrorMsg = cloudErrorCode == CLOUD_ERROR_NO_ACCOUNT ? "no account"
                    : cloudErrorCode == CLOUD_ERROR_NO_SERVER ? "no server" : "";
            if (cloudErrorCode == 0) {
                String id = (premise ? "1|" : "0|") + user;
                cloudHistory.remove(id);
                cloudHistory.put(id, new String[]{server, proxy == null ? "" : proxy, remember ? password : ""});
                setConfig("Cloud", "Enable", "system.cfg", "1");
            }
        }
        final int state = profile.m_iState;
        post(() -> reportCloud(login, state));
        if (state == 1) {
            post(() -> reportCloud(login, 2));
        }
        return state == 1;
    }

    private static void reportCloud(int login, int state) {
        synchronized (Engine.class) {
            if (login != cloudLogins) {
                return;
            }
            cloudProfile.m_iState = state;
        }
        reportAccount(CLOUD_ACCOUNT, state, LogicInterface.PROTOCOL_SIP);
    }

    /** Cancels a login or logs out: the account goes to 5. */
    public static void cloudCancelLogin() {
        final int login;
        synchronized (Engine.class) {
            if (cloudProfile == null || cloudProfile.m_iState != 1 && cloudProfile.m_iState != 2) {
                return;
            }
            login = ++cloudLogins;
        }
        post(() -> reportCloud(login, 5));
    }

    public static synchronized CloudAccountProfile getCloudProfile() {
        if (cloudProfile == null) {
            return null;
        }
        CloudAccountProfile copy = new CloudAccountProfile();
        copy.m_iState = cloudProfile.m_iState;
        copy.m_strUserName = cloudProfile.m_strUserName;
        copy.m_strErrorMsg = cloudProfile.m_strErrorMsg;
        return copy;
    }

    public static synchronized int getCloudErrorCode() {
        return cloudErrorCode;
    }

    public static synchronized boolean isUsingYMSAccount() {
        return cloudProfile != null && cloudPremise;
    }

    /** Users that logged in, the most recent first. */
    public static synchronized String[] cloudHistoryUsers(boolean premise) {
        List<String> users = new ArrayList<>();
        String prefix = premise ? "1|" : "0|";
        for (String id : cloudHistory.keySet()) {
            if (id.startsWith(prefix)) {
                users.add(0, id.substring(2));
            }
        }
        return users.toArray(new String[0]);
    }

    public static synchronized void cloudDeleteUser(String user, boolean premise) {
        cloudHistory.remove((premise ? "1|" : "0|") + user);
    }

    /** 0 server, 1 proxy (outbound) server, 2 remembered password; "" for an unknown user. */
    public static synchronized String cloudHistory(String user, boolean premise, int field) {
        String[] entry = cloudHistory.get((premise ? "1|" : "0|") + user);
        return entry == null ? "" : entry[field];
    }

    // ---- the engine's thread

    /** LogicInterface.wakeUpThread: the engine's thread is woken (it has nothing queued here). */
    static synchronized void wakeUp() {
        wakeUps++;
    }

    /** How many times the engine's thread was woken since the last reset. */
    public static synchronized int wakeUps() {
        return wakeUps;
    }

    // ---- device

    /** The stand-in device's tuning values; "" for an unknown key. */
    public static synchronized String getTuneDeviceInfo(String key) {
        String value = tuneDeviceInfo.get(key);
        return value == null ? "" : value;
    }

    /** Two cameras: "back" (type 0) and "front" (type 1). */
    public static cameraDevice[] getCameraList() {
        cameraDevice back = new cameraDevice();
        back.m_strName = "back";
        back.m_iType = 0;
        cameraDevice front = new cameraDevice();
        front.m_strName = "front";
        front.m_iType = 1;
        return new cameraDevice[]{back, front};
    }

    /** Opens the named camera (an unknown name closes it) and reports the new state. */
    public static void switchCamera(String name) {
        synchronized (Engine.class) {
            camera = null;
            for (cameraDevice device : getCameraList()) {
                if (device.m_strName.equals(name)) {
                    camera = name;
                }
            }
        }
        reportCameraState();
    }

    /** Video mute of the camera (the calls' muteVideo/unMuteVideo). */
    public static void setCameraMuted(boolean muted) {
        synchronized (Engine.class) {
            cameraMuted = muted;
        }
        reportCameraState();
    }

    /** The open camera's name, null while it is closed. */
    public static synchronized String camera() {
        return camera;
    }

    /** 0 working, 1 closed, 2 muted. */
    public static synchronized int getCameraState() {
        return camera == null ? 1 : cameraMuted ? 2 : 0;
    }

    private static void reportCameraState() {
        final int state = getCameraState();
        post(() -> {
            TalkLogicEvent.CameraStateEvent lsnr = listener(TalkLogicEvent.CameraStateEvent.class);
            if (lsnr != null) {
                lsnr.OnCameraStateChanged(state);
            }
        });
    }

    /** The engine asks Java for the address, as the SDK's own upcall gives it; "" before Init. */
    public static String getLocalIP() {
        JavaInterface java = JavaInterface.getInstance();
        return java.getContext() == null ? "" : java.getIp();
    }
}
