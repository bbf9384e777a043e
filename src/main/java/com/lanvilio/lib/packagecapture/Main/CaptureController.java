/*
 * Shared front end for VPN-based packet capture. An Activity is attached first, then startService
 * asks the system for VPN consent and, once it is granted, starts MainVpnService. The host
 * Activity must pass its onActivityResult to this object, or granted consent never starts the
 * service. startCapture and stopCapture switch CapturePacket recording on and off separately from
 * the service. stopService raises the service's quit flag, while resetCapture also waits for the
 * read loop to end and then asks for consent again.
 */
package com.lanvilio.lib.packagecapture.Main;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;

import com.lanvilio.lib.packagecapture.Pcap.CapturePacket;
import com.lanvilio.lib.packagecapture.utils.LogIntf;
import com.lanvilio.lib.packagecapture.utils.MyLog;

/**
 * 程序的总控制类，用户停止捕捉等
 */
public class CaptureController {
    private static final String TAG = CaptureController.class.getSimpleName();

    // 程序流程控制对象
    private static CaptureController captureController = new CaptureController();

    /**
     * Must be set before startService or resetCapture, because every VPN step uses it as the
     * context.
     */
    private Activity sourceActivity;// 调用抓包的Activity

    private Intent vpnIntent;
    /**
     * Marks the consent result so that onActivityResult can tell it apart from other requests.
     */
    private final int VPN_REQUEST_CODE = 0x0F;

    /**
     * 2 * 1024 * 1024 is 2,097,152 bytes. setMaxPacketSize keeps the value positive.
     */
    private long maxPacketSize = 2 * 1024 * 1024; // ///缓存包大小

    private LogIntf logger = new MyLog();

    public LogIntf getLogger() {
        return logger;
    }

    public void setLogger(LogIntf logger) {
        this.logger = logger;
    }

    private CaptureController() {
    }

    /**
     * 获得控制类对象
     *
     * @param activity 抓包请求Activity
     * @return CaptureController
     */
    public static CaptureController getCaptureControllerAndSetActivity(Activity activity) {
        // Replaces any earlier Activity on the one shared instance, so the most recent caller's
        // Activity is the one used.
        captureController.sourceActivity = activity;
        return captureController;
    }

    public static CaptureController getCaptureController() {
        return captureController;
    }


    /**
     * 调用抓包程序
     */
    public boolean startService() {
        getLogger().i(TAG, "Start service");

        // prepare returns an Intent when the user still has to consent, and null when consent is
        // already held.
        vpnIntent = VpnService.prepare(captureController.sourceActivity);

        if (vpnIntent != null) {
            getLogger().d(TAG, "vpnIntent is not null");
            // 此处回调 onActivityResult
            captureController.sourceActivity.startActivityForResult(vpnIntent, VPN_REQUEST_CODE);
        } else {
            getLogger().d(TAG, "vpnIntent is null");
            // Consent is already held, so the result path runs at once as if the dialog had
            // returned OK.
            onActivityResult(VPN_REQUEST_CODE, Activity.RESULT_OK, null);
        }

        // Always true: the service starts later, either after the dialog or through the intent
        // just sent.
        return true;
    }

    public boolean startCapture() {
        getLogger().i(TAG, "Start capture");
        return CapturePacket.startCapturePacket();
    }

    /**
     * Only an OK result for the VPN request code starts the service. A cancelled dialog or any
     * other code does nothing.
     */
    public void onActivityResult(int request, int result, Intent data) {
        getLogger().d(TAG, "onActivityResult");
        if (result == Activity.RESULT_OK) {
            switch (request) {
                case VPN_REQUEST_CODE: {
                    getCaptureController().getLogger().d("onActivityResult", "start Vpn Service");
                    // 启动VPN服务
                    Intent intent = new Intent(captureController.sourceActivity, MainVpnService.class);
                    captureController.sourceActivity.startService(intent);
                    break;
                }
                default:
            }
        }
    }

    /**
     * 停止抓包后,停止线程，保存当前的抓包产生的包数据
     */
    public void stopCapture() {
        getLogger().i(TAG, "Stop capture");
        CapturePacket.stopCapturePacket();
    }

    /**
     * 停止服务，主要是停止VPN服务
     */
    public void stopService() {
        getLogger().i(TAG, "Stop service");

        // Only raises the flag. The read loop sees it on its next pass, then closes the interface
        // and stops the service itself.
        MainVpnService.mQuit = true;
        stopCapture();
    }

    /**
     * 让当前的Vpn Service退出并等待其结束，然后重新创建新的vpn 对象
     */
    public void resetCapture() {
        // mFinish is false only while a read loop runs (the service clears it when it starts the
        // loop), so with no service running this goes on at once. Otherwise it returns once the
        // loop has closed the interface and set mFinish. The wait polls every 10 ms and blocks the
        // calling thread.
        MainVpnService.mQuit = true;
        try {

            while (MainVpnService.mFinish == false) {
                Thread.sleep(10);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // By this point the old loop has released its interface, so consent is checked and the
        // service started again the same way as in startService.
        vpnIntent = VpnService.prepare(captureController.sourceActivity);
        if (vpnIntent != null) {
            getLogger().d(TAG, "vpnIntent is not null");
            // 回调 onActivityResult
            captureController.sourceActivity.startActivityForResult(vpnIntent, VPN_REQUEST_CODE);
        } else {
            getLogger().d(TAG, "vpnIntent is null");
            onActivityResult(VPN_REQUEST_CODE, Activity.RESULT_OK, null);
        }
    }

    /////////////////////////////////get/set

    /**
     * 设置缓存包大小
     *
     * @param maxSize 缓存包大小
     */
    public void setMaxPacketSize(long maxSize) {
        // Zero or a negative size is ignored and the previous value kept.
        if (maxSize > 0) {
            this.maxPacketSize = maxSize;
        }
    }

    public long getMaxPacketSize() {
        return maxPacketSize;
    }

    public void setDirName(String dirName) {
        CapturePacket.setDirName(dirName);
    }

    public String getDirName() {
        return CapturePacket.getDirName();
    }

    public String getFileName() {
        return CapturePacket.getFileName();
    }

    public String getVpnAddress() {
        return MainVpnService.getVpnAddress();
    }
}
