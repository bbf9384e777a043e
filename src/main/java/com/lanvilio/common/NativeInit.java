/*
 * Starts the native engine at most once and tracks its state in static fields guarded by the class
 * lock. startInit registers mLsnr for native init events, then calls JavaInterface's Init with the
 * app and a main-thread handler. The native layer later calls OnInitFinish or OnNativeError on
 * mLsnr. That sets the flags read through isInited and isNativeError and forwards the event to
 * each NativeInitListener added through registerListener.
 */
package com.lanvilio.common;

import android.os.Build;
import android.os.Handler;

import com.lanvilio.common.data.SipProfile;
import com.lanvilio.utils.LogicUtils;
import com.lanvilio.utils.PerformanceTrack;

import java.util.ArrayList;
import java.util.List;

import nortaDex.JavaInterface;
import nortaDex.TalkListenerManager;
import nortaDex.TalkLogicEvent;

public class NativeInit {
    protected static final String TAG = "NativeInit";


    /**
     * Set only in OnInitFinish. DialerSearchManager reads it through isInited before searching.
     */
    private static boolean mInited = false;
    // init runs only once, later calls return at once
    private static boolean mInitStarted = false;
    /**
     * Holds no duplicates, and is iterated under the class lock when events arrive.
     */
    private static List<NativeInitListener> mOutterLsnrs = new ArrayList<>();
    private static boolean mIsNativeError;
    public static final String TAG_NATIVE_INIT = "native init time";


    public static synchronized void startListen() {
        // startInit calls this before Init, so an event fired during or right after Init already
        // has a receiver.
        TalkListenerManager.setNativeInitEventListener(mLsnr);
    }

    public synchronized static boolean isInited() {
        return mInited;
    }

    public static void startInit(Handler mainThreadHandler) {
        // Test-and-set under the lock ensures that only the first of any concurrent callers goes
        // on. The init calls below run outside the lock.
        synchronized (NativeInit.class) {
            if (mInitStarted) {
                return;
            }
            mInitStarted = true;
        }

        DebugLog.i(TAG, "start native init");
        PerformanceTrack.startTrack(TAG_NATIVE_INIT);
        startListen();
        CallManager.getInstance();
        JavaInterface.getInstance().Init(AppWrapper.getApp(), mainThreadHandler);
        PerformanceTrack.endTrack(TAG_NATIVE_INIT);
    }

    public static synchronized void registerListener(NativeInitListener lsnr) {
        // The contains check keeps a listener registered twice from being notified twice.
        if (!mOutterLsnrs.contains(lsnr)) {
            mOutterLsnrs.add(lsnr);
        }
    }

    public static synchronized void unregisterListener(NativeInitListener lsnr) {
        mOutterLsnrs.remove(lsnr);
    }

    public static synchronized boolean isNativeError() {
        return mIsNativeError;
    }

    private static TalkLogicEvent.NativeInitEvent mLsnr = new TalkLogicEvent.NativeInitEvent() {
        @Override
        public void OnInitFinish() {
            try {
                DebugLog.i(TAG, "OnInitFinish");
                synchronized (NativeInit.class) {
                    // Set before the setup steps below, so isInited is already true while those
                    // steps are still running.
                    mInited = true;
                }
                CallManager.getInstance().switchCamera(CallManager.CAMERA_FACING_FRONT);
                SettingsManager.getInstance().update3GNetworkState();
                SettingsManager.getInstance().setUserAgentVersion(LogicUtils.getAppVersionName(AppWrapper.getApp()));

                // For device models listed as not supporting UDP, SIP profile 0 has its transPort
                // rewritten to 1 and is saved back.
                if (SettingsManager.getInstance().isNotSupportUdpDev(Build.MODEL)) {
                    SipProfile sipProfile = SettingsManager.getInstance().getSipProfile(0);
                    sipProfile.transPort = 1;
                    SettingsManager.getInstance().setSipProfile(0, sipProfile);
                }

                synchronized (NativeInit.class) {
                    // Listeners are called while the class lock is held. A listener that registers
                    // or unregisters from inside this loop changes the list during iteration,
                    // which ArrayList's iterator rejects with an exception. That exception is then
                    // caught below, skipping the remaining listeners and NotifyManager.init.
                    for (NativeInitListener lsnr : mOutterLsnrs) {
                        lsnr.onInitFinish();
                    }
                }

                // Runs after all listeners, and only if no earlier step threw.
                NotifyManager.init();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.e(TAG, "OnInitFinish exception:" + e.getLocalizedMessage());
            }
        }

        @Override
        public void OnNativeError(int errorCode) {
            try {
                DebugLog.i(TAG, "OnNativeError");
                synchronized (NativeInit.class) {
                    // Nothing in this class clears the flag, so isNativeError stays true after the
                    // first error.
                    mIsNativeError = true;
                    for (NativeInitListener lsnr : mOutterLsnrs) {
                        lsnr.onNativeError(errorCode);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.e(TAG, "OnNativeError exception:" + e.getLocalizedMessage());
            }
        }

    };

    public interface NativeInitListener {
        void onInitFinish();

        void onNativeError(int errorCode);
    }


}
