/*
 * Keeps one shared object that links the app to Android services and to native code. It lays out a
 * working folder tree on external storage, loads the native libraries, and copies bundled asset
 * files into that tree after a first install or an upgrade. It also reports network details such
 * as IP, DNS, netmask and MAC. Init must run first, because it stores the Context that
 * startSyncConfig and the network queries read. The static path fields are all built from
 * WORK_DIR, so setWorkDir should be called before any of them is read. The shared-memory calls
 * forward to mMemoryService and return -1 while it is unset.
 */
package nortaDex;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JavaInterface {

    static final String TAG = JavaInterface.class.getSimpleName();

    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static JavaInterface instanceInterface = null;
    /**
     * The default work folder under the external storage root. The four paths below are built from
     * it when the class is initialised, so changing WORK_DIR alone would leave them pointing at
     * the old folder; setWorkDir rebuilds all of them together.
     */
    private static String WORK_DIR = Environment.getExternalStorageDirectory()
            .getPath() + "/lanvilio";
    private static String CONFIG_DIR = WORK_DIR + "/config";
    private static String DATA_DIR = WORK_DIR + "/data";
    private static String FACTORY_DIR = WORK_DIR + "/factory";
    private static String NATIVE_CRASH_LOG = WORK_DIR + "/native_crash";
    private static String CAMERA_DEV_INFO = WORK_DIR + "/camera.properties";
    /**
     * Only Init changes this flag, and only to true, so once television mode is seen it stays set
     * for the life of the process.
     */
    private static boolean mIsTvMode = false;
    Context mContext = null;
    Intent m_intenrService = null;
    IMemoryService mMemoryService = null;
    Socket client;
    public String strTemp = "";

    /**
     * Callers share the object this returns, so Init only needs to be called once on it before the
     * context-dependent methods are used.
     */
    public static JavaInterface getInstance() {
        if (instanceInterface == null) {
            instanceInterface = new JavaInterface();
        }
        return instanceInterface;
    }

    public static String getDevType() {
        return Build.MODEL;
    }

    /**
     * Returns true if Init saw television mode, if the model is null, or if the model name
     * contains any of three substrings. The match is on a substring, so a model such as "XYZ-V2"
     * counts as TV.
     */
    public static boolean isTv() {
        String devName = getDevType();
        return (mIsTvMode || devName == null || devName.contains("HC2900") || devName
                .contains("Hi3796MV100") || devName.contains("V2"));
    }

    /**
     * With "demo" the work folder becomes <storage>/demo and config becomes <storage>/demo/config.
     * Only the path strings change; no folders are created here.
     */
    public static void setWorkDir(String workName) {
        WORK_DIR = Environment.getExternalStorageDirectory().getPath() + "/"
                + workName;
        CONFIG_DIR = WORK_DIR + "/config";
        DATA_DIR = WORK_DIR + "/data";
        FACTORY_DIR = WORK_DIR + "/factory";
        NATIVE_CRASH_LOG = WORK_DIR + "/native_crash";
        CAMERA_DEV_INFO = WORK_DIR + "/camera.properties";
    }

    /**
     * Joins every line of the properties file with no separator, so a file holding "a" and "b" on
     * two lines gives "ab". Returns "" when the file is missing. If a read fails partway, it
     * returns whatever was read before the failure.
     */
    public static String getCameraDevInfo() {
        String ret = "";
        File info = new File(CAMERA_DEV_INFO);
        if (info.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(info));
                String tempStr;
                while ((tempStr = reader.readLine()) != null) {
                    ret += tempStr;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Null or empty input is ignored. The file is created if missing, which needs its parent
     * folder to exist already. If creation reports false, nothing is written. Otherwise the
     * content replaces the whole file, because append is false.
     */
    public static void saveCameraDevInfo(String info) {
        if (TextUtils.isEmpty(info)) {
            YlLog.i(TAG, "saveCameraDevInfo info is Null");
            return;
        }
        File infoFile = new File(CAMERA_DEV_INFO);
        if (!infoFile.exists()) {
            YlLog.i(TAG, "mkdirs" + infoFile);

            boolean r;
            try {
                r = infoFile.createNewFile();
                if (!r) {
                    YlLog.e(TAG, "mkdirs failed:" + infoFile);
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(infoFile, false);
            writer.write(info);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the value from the memory service for the named region, or -1 while no service is
     * set.
     */
    public int getShareMemory(String name, int size) {
        if (mMemoryService == null) {
            YlLog.e(TAG, "mMemoryService is null");
            return -1;
        }
        return mMemoryService.getFD(name, size);
    }

    public int getShareMemorySize(String name) {
        if (mMemoryService == null) {
            YlLog.e(TAG, "mMemoryService is null");
            return -1;
        }
        return mMemoryService.getShareMemorySize(name);
    }

    /**
     * A result of zero or less is logged together with the requested name and size, and is still
     * returned to the caller as is.
     */
    public int createShareMemory(String name, int size) {
        if (mMemoryService == null) {
            YlLog.e(TAG, "mMemoryService is null");
            return -1;
        }
        int memorySize = 0;
        memorySize = mMemoryService.createFD(name, size);
        if (memorySize <= 0) {
            YlLog.v(TAG, "createShareMemory name:" + name + " size:" + size);
        }
        return memorySize;
    }

    /**
     * Does nothing but log while the memory service is unset.
     */
    public void destoryShareMemory(String name) {
        if (mMemoryService == null) {
            YlLog.e(TAG, "mMemoryService is null");
            return;
        }
        mMemoryService.destoryShareMemory(name);
    }

    /**
     * Returns 0 when the package lookup fails. Compared with the -1 default of getLastSyncVersion,
     * a sync is still triggered once in that case.
     */
    private int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private final static String KEY_LAST_SYNC_VERSION = "KEY_LAST_SYNC_VERSION";

    /**
     * Returns -1 when no version has been stored yet, so on a fresh install the stored value is
     * always lower than any real version code.
     */
    private int getLastSyncVersion(Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getInt(KEY_LAST_SYNC_VERSION, -1);
    }

    /**
     * commit writes synchronously, so the version is stored before the asset copy starts.
     */
    private void setLastSyncConfigVersion(Context context, int versionCode) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        prefs.edit().putInt(KEY_LAST_SYNC_VERSION, versionCode).commit();
    }

    /**
     * Creates the crash log folder if it is missing. It returns the path even when creation fails,
     * because the mkdirs result is not checked.
     */
    public static String getLogPath() {
        File logDir = new File(NATIVE_CRASH_LOG);
        try {
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
        } catch (Exception e) {
            YlLog.e(TAG, "NATIVE_CRASH_LOG dir create faild!");
        }
        return logDir.getPath();
    }

    /**
     * Returns true when the stored version is older than the installed one, or when any of the
     * work, config, data or phone folders is missing or is not a folder. For example, stored 12
     * and app 13 gives true; stored 13, app 13 and all four folders present gives false.
     */
    private boolean needSyncConfig(Context context) {
        File workDir = new File(WORK_DIR);
        File configDir = new File(WORK_DIR, "config");
        File dataDir = new File(WORK_DIR, "data");
        File phoneDir = new File(WORK_DIR, "phone");
        YlLog.i(TAG,
                "getLastSyncVersion:" + getLastSyncVersion(context)
                        + ",  getAppVersionCode:" + getAppVersionCode(context));
        // 第一次安装、升级后或目录缺失时，才进行同步
        return (getLastSyncVersion(context) < getAppVersionCode(context))
                || (!workDir.exists() || !workDir.isDirectory())
                || (!configDir.exists() || !configDir.isDirectory())
                || (!dataDir.exists() || !dataDir.isDirectory())
                || (!phoneDir.exists() || !phoneDir.isDirectory());
    }

    /**
     * Stores the context and detects television mode through UiModeManager, then loads the native
     * libraries on the calling thread. The logged time leaves out logicService, which is posted to
     * the handler and may load after Init returns.
     */
    public void Init(Context objAppContext,Handler mainThreadHandler) {
        mContext = objAppContext;
        UiModeManager uiModeManager = (UiModeManager) objAppContext.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
            mIsTvMode = true;
        YlLog.i(TAG, "Is TV " + mIsTvMode);
        long startTime = System.currentTimeMillis();
        LoadLibrarys( mainThreadHandler);
        YlLog.i(TAG, "load library time "
                + (System.currentTimeMillis() - startTime));
    }

    /**
     * The new version is stored before copying. After a copy that fails partway, a later call
     * therefore syncs again only if one of the checked folders is missing.
     */
    public void startSyncConfig() {
        YlLog.i(TAG, "startSyncConfig");
        if (!needSyncConfig(mContext)) {
            return;
        }
        setLastSyncConfigVersion(mContext, getAppVersionCode(mContext));

        // 拷贝资源
        long time1 = System.currentTimeMillis();
        SyncConfigFromAssets();
        long time2 = System.currentTimeMillis();
        YlLog.i(TAG, "SyncConfig " + (time2 - time1));

        // Called only after SyncConfigFromAssets has returned. It is passed the working config
        // folder and the config folder under the factory tree; the data merge below follows the
        // same pattern.
        LogicInterface.upgradeConfig(CONFIG_DIR, FACTORY_DIR + "/config");
        YlLog.i(TAG, "startSyncdata");
        // 合并data目录
        LogicInterface.upgradeData(DATA_DIR, FACTORY_DIR + "/data");
    }

    public Context getContext() {
        return mContext;
    }

    /*
     * 文件拷贝： 1.文件从assets拷贝到外存 2.更新外存文件
     */
    void SyncConfigFromAssets() {
        // Walks the asset resources.xml once. Each dir element sets the target folder, the asset
        // source folder and the replace policy. Each file element after it copies one asset into
        // that folder. An IOException during any copy ends the whole walk, so later entries are
        // skipped.
        AssetManager objAsetMng = mContext.getAssets();
        try (InputStream is = objAsetMng.open("resources.xml")) {
            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(is, "UTF-8"); // 设置输入流 并指明编码方式

            int eventType = parser.getEventType();

            String nodeName, strDir = null, strSrcFile = null;
            boolean bForceReplace = false;
            File savePath = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for non-tag events, and the equals checks below treat that as no
                // match.
                nodeName = parser.getName();
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:

                    break;
                case XmlPullParser.START_TAG:
                    if ("dir".equals(nodeName)) {
                        // Attributes are read by position: 0 is the source folder name, 1 is the
                        // target path, 2 is the replace flag. The names the XML gives them are not
                        // checked.
                        strDir = parser.getAttributeValue(0);
                        String strPath = parser.getAttributeValue(1);
                        String strReplace = parser.getAttributeValue(2);
                        // With no replace flag, config, data and phone default to overwriting and
                        // any other folder only fills in missing files. An explicit flag forces
                        // overwriting only when it equals "true".
                        if (TextUtils.isEmpty(strReplace)) {
                            // 强制替换config目录
                            if ("config".equals(strDir)) {
                                bForceReplace = true;
                            } else if ("data".equals(strDir)) {
                                bForceReplace = true;
                            } else if ("phone".equals(strDir)) {
                                bForceReplace = true;
                            } else {
                                bForceReplace = false;
                            }
                        } else {
                            bForceReplace = "true".equals(strReplace);
                        }
                        // With an empty path and folder "config", the path becomes "/config" and
                        // the formatted target becomes <work>//config, which File normalises to
                        // <work>/config.
                        if (TextUtils.isEmpty(strPath)) {
                            strPath = "/" + strDir;
                        }
                        strSrcFile = strDir;
                        String strSavePath = String.format("%s/%s", getInstance()
                                .getWorkDir(), strPath);
                        savePath = new File(strSavePath);
                        YlLog.i(TAG, "SyncConfig strSrcPath: " + strSrcFile
                                + ", savePath: " + savePath);

                        // A failed mkdirs is only logged. The file copies for this folder then
                        // fail and end the walk through the outer catch.
                        if (!savePath.exists()) {
                            YlLog.i(TAG, "mkdirs:" + savePath);
                            boolean r = savePath.mkdirs();
                            if (!r) {
                                YlLog.e(TAG, "mkdirs failed:" + savePath);
                            }
                        }
                    } else if ("file".equals(nodeName)) {
                        // Uses savePath, strSrcFile and bForceReplace from the last dir element,
                        // so file entries depend on the order in the XML.
                        String fileName = parser.getAttributeValue(0);
                        File dstFile = new File(savePath, fileName);
                        // Existing files are kept unless the current folder is forced. For
                        // example, a.ini under a replace="false" folder is copied only on first
                        // sync.
                        if (!dstFile.exists() || bForceReplace) {
                            YlLog.i(TAG, "cp " + dstFile.getAbsolutePath());
                            try (InputStream mInput = objAsetMng.open(strSrcFile + "/"
                                    + fileName);
                                 FileOutputStream fos = new FileOutputStream(dstFile)) {
                                byte[] buffer = new byte[4096];
                                int count = 0;
                                // read returns -1 at end of stream, which stops the loop. Each
                                // pass writes only the count actually read.
                                while ((count = mInput.read(buffer)) > 0) {
                                    fos.write(buffer, 0, count);
                                }
                            }
                        } else {
                            YlLog.i(TAG, "skip " + dstFile.getAbsolutePath());
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
                }

                eventType = parser.next(); // 继续下一个标签
            }
        } catch (IOException e) {
            YlLog.e(TAG, "sync config exception:" + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            YlLog.e(TAG, "sync config exception:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * 加载APP所依赖的so库
     */
    void LoadLibrarys(final Handler mainThreadHandler) {
        // Libraries load one after another in the order written. A library loaded later may rely
        // on one loaded earlier, so new entries go after what they need. A repeated name that is
        // already loaded has no further effect. A missing library throws UnsatisfiedLinkError out
        // through Init.
        YlLog.e("JavaInterface", "LoadLibrarys start");
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("ETLLib");
        System.loadLibrary("json");
        System.loadLibrary("myJson");
        System.loadLibrary("UtilityLib");
        System.loadLibrary("ylTrace");
        System.loadLibrary("Network");

        System.loadLibrary("V80Interface");

        System.loadLibrary("download");

        // talkapp
        System.loadLibrary("sipapp");
        System.loadLibrary("h323app");

        System.loadLibrary("system_wrappers");

        // FFmpeg
        System.loadLibrary("avutil-56");
        System.loadLibrary("avcodec-58");
        System.loadLibrary("avformat-58");
        System.loadLibrary("x264.155");

        System.loadLibrary("srtp");
        System.loadLibrary("rtp_rtcp_transport");
        System.loadLibrary("rtp_rtcp");
        System.loadLibrary("bandwidth_estimator");
        System.loadLibrary("common_video");
        System.loadLibrary("file_content_capture");
        System.loadLibrary("capture_impl");
        System.loadLibrary("video_processing");
        System.loadLibrary("render_impl");
        System.loadLibrary("video_render");
        System.loadLibrary("video_captures");
        System.loadLibrary("video_coding");
        System.loadLibrary("video_framework");
        System.loadLibrary("system_wrappers");
        System.loadLibrary("video_wrapper");
        System.loadLibrary("ServiceHelper");
        System.loadLibrary("multimedia");
        System.loadLibrary("VideoD");
        System.loadLibrary("PhoneBookD");
        System.loadLibrary("TalkD");
        System.loadLibrary("ipvp");
        System.loadLibrary("AudioD");

        System.loadLibrary("logicHelper");
        System.loadLibrary("rpcCall");

        // logicService 在主线程中加载
        mainThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                System.loadLibrary("logicService");
                YlLog.i(TAG, "load logicService time " + (System.currentTimeMillis() - startTime));
            }
        });

        YlLog.e(TAG, "LoadLibrarys stop");
    }

    /**
     * Tries the sources in a fixed order: a VPN interface, then the IPv4 address of eth0, then the
     * Wi-Fi address if Wi-Fi is connected, then the first usable IPv4 on any interface. The first
     * non-empty result wins, and "" is returned if none is found. getVpnIp may return null, which
     * isEmpty accepts.
     */
    public String getIp() {
        String ip = "";

        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo gprsInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        ip = getVpnIp();
        if(!TextUtils.isEmpty(ip)){
            YlLog.i(TAG,"getIp : "+ip + " type is vpn");
        } else{
            ip = getLocalIpAddress();
            if(!TextUtils.isEmpty(ip)){
                YlLog.i(TAG,"getIp : "+ip + " type is local");
            }else{
                if (wifiInfo != null && wifiInfo.isAvailable()
                        && wifiInfo.isConnected()) {
                    ip = getWifiIP();
                    YlLog.i(TAG,"getIp : "+ip + " type is wifi");
                }
                if(TextUtils.isEmpty(ip)){
                    ip = getOtherAddress();
                    YlLog.i(TAG,"getIp : "+ip + " type is other");
                }
            }
        }

        return ip;
    }

    /**
     * 获取VPN网络的IP
     * @return
     */
    public String getVpnIp(){
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    /**
                     * VPN网卡， 如/dev/tun0
                     */
                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                        InetAddress inetAddress  = enumIpAddr.nextElement();
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getWorkDir() {
        return WORK_DIR;
    }
    /**
     * Returns "" when Wi-Fi is off or the connection reports address 0; otherwise the integer is
     * converted by int2ip.
     */
    public String getWifiIP() {
        String ip = "";

        WifiManager wm = (WifiManager) mContext.getSystemService(mContext.WIFI_SERVICE);

        boolean bWifiEnable = wm.isWifiEnabled();

        if (bWifiEnable) {
            WifiInfo wifiInfo = wm.getConnectionInfo();

            int ipAddress = wifiInfo.getIpAddress();
            if(ipAddress == 0){
                ip = "";
                YlLog.e(TAG, "vm wifi is enabled, but get invalid ip");
            } else {
                ip = int2ip(ipAddress);
                YlLog.e(TAG, "wifi ip is:" + ip);
            }
        } else {
            YlLog.e(TAG, "vm wifi is disabled");
        }
        return ip;
    }

    /*
     * 检测是否启用GPRS网络信息
     */
    public boolean isUsingMobileNetwork() {
        boolean ret = false;
        try {
            ConnectivityManager connetManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo[] infos = connetManager.getAllNetworkInfo();
            if (infos != null) {
                for (int n = 0; n < infos.length; n++) {
                    if (infos[n] != null
                            && isMobileType(infos[n].getType())
                            && infos[n].isConnected()
                            && infos[n].isAvailable()) {
                        ret = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            YlLog.e(TAG, "exception:isUsingMobileNetwork "
                    + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return ret;
    }

    /*
     * 检测网络是否可用
     */
    public boolean isNetworkAvailable() {
        boolean ret = false;
        try {
            ConnectivityManager connetManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] infos = connetManager.getAllNetworkInfo();
            if (infos != null) {
                for (int n = 0; n < infos.length; n++) {
                    if (infos[n] != null && infos[n].isConnected()
                            && infos[n].isAvailable()) {
                        ret = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            YlLog.e(TAG, "exception:isNetworkAvailable "
                    + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Groups the five mobile connection types, so MMS, SUPL, DUN and HIPRI links count as mobile
     * too.
     */
    private static boolean isMobileType(final int iNetType) {
        boolean bMobile = false;
        switch (iNetType) {
        case ConnectivityManager.TYPE_MOBILE:
        case ConnectivityManager.TYPE_MOBILE_MMS:
        case ConnectivityManager.TYPE_MOBILE_SUPL:
        case ConnectivityManager.TYPE_MOBILE_DUN:
        case ConnectivityManager.TYPE_MOBILE_HIPRI:
            bMobile = true;
            break;

        default:
            bMobile = false;
            break;
        }

        return bMobile;
    }

    /**
     * Looks only at the interface whose display name is eth0. It returns that interface's first
     * non-loopback IPv4 while it is up and not virtual, or "" otherwise.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                if ("eth0".equals(intf.getDisplayName())) {
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && intf.isUp()
                                && !intf.isVirtual()) {
                            if (inetAddress instanceof Inet4Address) {
                                String IpV4 = inetAddress.getHostAddress()
                                        .toString();
                                YlLog.e(TAG, "IPV4 is :" + IpV4);
                                return IpV4;
                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            YlLog.e("WifiPreference IpAddress", ex.toString());
        }
        return "";
    }

    /**
     * Returns the first non-loopback IPv4 of any up, non-virtual interface, in the order the
     * system lists interfaces, or "" if none matches.
     */
    public String getOtherAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && intf.isUp()
                            && !intf.isVirtual()) {
                        if (inetAddress instanceof Inet4Address) {
                            String IpV4 = inetAddress.getHostAddress()
                                    .toString();
                            YlLog.e(TAG, "IPV4 is :" + IpV4);
                            return IpV4;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            YlLog.e("WifiPreference IpAddress", ex.toString());
        }
        return "";
    }

    /**
     * With Wi-Fi off, reads the net.dns1 system property. With Wi-Fi on, uses the DHCP dns1 when
     * it is non-zero. Otherwise the fixed default is returned.
     */
    public String getDNS() {
        String dns = "8.8.8.8";
        WifiManager wm = (WifiManager) mContext
                .getSystemService(mContext.WIFI_SERVICE);
        boolean bWifiEnable = wm.isWifiEnabled();
        if (!bWifiEnable) {
            YlLog.i(TAG, "vm wifi disable !");
            dns = getSystemProperties("net.dns1", "8.8.8.8");
            YlLog.i(TAG, "net.dns1 :" + dns);
            return dns;
        }
        DhcpInfo info = wm.getDhcpInfo();

        if (info != null && info.dns1 != 0) {
            dns = int2ip(info.dns1);
            YlLog.i(TAG, "vm wifi dns1 is :" + dns);
        }
        return dns;
    }

    /**
     * Mirrors getDNS for the secondary server, using net.dns2 and the DHCP dns2 with its own fixed
     * default.
     */
    public String getExDNS() {
        String dns = "8.8.4.4";
        WifiManager wm = (WifiManager) mContext
                .getSystemService(mContext.WIFI_SERVICE);
        boolean bWifiEnable = wm.isWifiEnabled();
        if (!bWifiEnable) {
            YlLog.i(TAG, "vm wifi disable !");
            dns = getSystemProperties("net.dns2", "8.8.4.4");
            YlLog.i(TAG, "net.dns2 :" + dns);
            return dns;
        }
        DhcpInfo info = wm.getDhcpInfo();

        if (info != null && info.dns2 != 0) {
            dns = int2ip(info.dns2);
            YlLog.i(TAG, "vm wifi dns2 is :" + dns);
        }
        return dns;
    }

    public String getNetMask() {
        String netMask = "";
        WifiManager wm = (WifiManager) mContext.getSystemService(mContext.WIFI_SERVICE);
        boolean bWifiEnable = wm.isWifiEnabled();
        if (!bWifiEnable) {
            YlLog.i(TAG, "vm wifi disable ! getNetMask error");
            return netMask;
        }

        DhcpInfo info = wm.getDhcpInfo();
        if(info != null && info.netmask != 0){
            netMask = int2ip(info.netmask);
            YlLog.i(TAG, "vm wifi netmask is :" + netMask);
        }
        return netMask;
    }

    /**
     * Uses the Wi-Fi MAC when Wi-Fi is connected and the interface MAC when mobile is connected.
     * It returns "" when neither is connected, and may return null from getLocalMacAddress.
     */
    public String getMacAddress() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo gprsInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        String macStr = "";
        if (wifiInfo != null && wifiInfo.isAvailable() && wifiInfo.isConnected()) {
            macStr = getWifiMacAddress();
        } else if (gprsInfo != null && gprsInfo.isAvailable() && gprsInfo.isConnected()) {
            macStr = getLocalMacAddress();
        }

        return macStr;
    }

    /**
     * Reads the first line of the wlan0 address file through a shell cat. When that is empty, it
     * falls back to getLocalMacAddress, which may return null.
     */
    public String getWifiMacAddress() {
        String macSerial = exec("cat /sys/class/net/wlan0/address ");
        if (macSerial == null || "".equals(macSerial)) {
            macSerial = getLocalMacAddress();
            return macSerial;
        }

        YlLog.i(TAG, "wifi mac address:" + macSerial);

        return macSerial;
    }

    /**
     * Takes the hardware address of the first up, non-virtual interface that has a non-loopback
     * IPv4, formatted by byte2hex with no separators. Returns null when no interface matches or on
     * SocketException.
     */
    public String getLocalMacAddress() {
        byte[] b = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && (inetAddress instanceof Inet4Address)
                            && intf.isUp() && !intf.isVirtual()) {
                        b = intf.getHardwareAddress();
                        String mac = byte2hex(b);

                        YlLog.e(TAG, "MacAddress is :" + mac);
                        return mac;
                    }
                }
            }
        } catch (SocketException ex) {
            YlLog.e("getMacAddress error:", ex.toString());
        }
        return null;
    }

    /**
     * Gives two lowercase hex digits per byte with no separators, so {0x0A, 0xFF} becomes "0aff".
     * The 0xFF mask stops sign extension, so byte -1 gives "ff" and not "ffffffff". Null input
     * gives "".
     */
    private String byte2hex(byte[] b) {
        if (b == null) {
            return "";
        }

        StringBuffer hs = new StringBuffer(b.length);
        String stmp = "";
        int len = b.length;
        for (int n = 0; n < len; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            if (stmp.length() == 1) {
                hs = hs.append("0").append(stmp);
            } else {
                hs = hs.append(stmp);
            }
        }

        return String.valueOf(hs);
    }

    private String int2ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * Returns "" before Init has set a context.
     */
    public String getDiskCacheDir() {
        if (mContext == null)
            return "";
        File file = mContext.getCacheDir();
        return file.getPath();
    }

    /**
     * 执行系统命令，并返回数据
     *
     * @param cmd
     * @return
     */
    private String exec(String cmd) {
        String str = "";
        String ret = "";
        InputStreamReader stdout = null;
        LineNumberReader lnr = null;
        try {
            Process pp = Runtime.getRuntime().exec(cmd);
            stdout = new InputStreamReader(pp.getInputStream());
            lnr = new LineNumberReader(stdout);
            while (str != null) {
                str = lnr.readLine();
                if (str != null) {
                    ret = str.trim(); // 去掉空
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stdout != null) {
                try {
                    stdout.close();
                } catch (Exception ex) {
                }
            }
            if (lnr != null) {
                try {
                    lnr.close();
                } catch (Exception ex) {
                }
            }
        }
        return ret;
    }

    /**
     * Calls the static get(String, String) of the hidden SystemProperties class through
     * reflection, with a null target because the method is static. If reflection fails,
     * defaultValue is returned unchanged.
     */
    public static final String getSystemProperties(String key,
            String defaultValue) {
        String value = defaultValue;
        try {
            // 通过反射获取到这个类
            Class<?> clazz = Class.forName("android.os.SystemProperties");

            // 取得这个类里面参数为String、String的get方法
            Method get = clazz.getMethod("get", new Class<?>[] { String.class,
                    String.class });
            // 调用这个类这个方法的返回值
            value = (String) get.invoke(null, new Object[] { key, defaultValue });
        } catch (Exception e) {
            YlLog.e(TAG, "Exception while getting system property: ", e);
        }
        return value;
    }
}
