/*
 * getInstance creates the one instance, and its constructor subscribes mPhoneStateListener to the
 * call-state changes of the system TelephonyManager. Each change is passed on to every registered
 * PhoneStateChangeListener. The list is copy-on-write, so a listener can register or unregister
 * during a dispatch without breaking the loop.
 */
package com.lanvilio.callscreen;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanvilio.common.AppWrapper;
import com.lanvilio.common.DebugLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the system phone's call state and tells its listeners when a system call goes off hook
 * or back to idle. Created on the main looper, which delivers the phone state.
 */
public class TelephoneManager {
    private static final String TAG = "TelephoneManager";
    private static TelephoneManager sInstance;
    private List<PhoneStateChangeListener> mLsnrs = new CopyOnWriteArrayList<>();

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            DebugLog.i(TAG, "onCallStateChanged " + state);
            for (PhoneStateChangeListener lsnr : mLsnrs) {
                // Any other state, such as ringing, reaches no listener.
                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    lsnr.onOffHook();
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    lsnr.onIdle();
                }
            }
        }
    };

    private TelephoneManager() {
        TelephonyManager tm = (TelephonyManager) AppWrapper.getApp().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Synchronized so that two first callers cannot create two instances and subscribe twice.
     */
    public synchronized static TelephoneManager getInstance() {
        if (sInstance == null) {
            sInstance = new TelephoneManager();
        }
        return sInstance;
    }

    public void registerPhoneStateChangerListner(PhoneStateChangeListener lsnr) {
        // A listener already in the list is not added again, so it is told once per change.
        if (!mLsnrs.contains(lsnr)) {
            mLsnrs.add(lsnr);
        }
    }

    public void unregisterPhoneStateChangerListner(PhoneStateChangeListener lsnr) {
        mLsnrs.remove(lsnr);
    }

    public interface PhoneStateChangeListener {
        void onOffHook();

        void onIdle();
    }
}
