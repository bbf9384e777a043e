/*
 * Tracks whether the battery is low by registering a receiver for the battery broadcast on the
 * first getInstance call; the constructor seeds mLow from the intent the registration returns, and
 * each later broadcast recomputes it and notifies listeners only when the result changes.
 * Listeners sit in a copy-on-write list, so adding or removing one while a notification loop runs
 * does not disturb that loop.
 */
package com.lanvilio.common.notifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.lanvilio.common.AppWrapper;
import com.lanvilio.common.DebugLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton fed by the battery broadcast. The battery counts as low at LOW_PERCENT or
 * less while not charging; listeners are told only when that changes.
 */
public class BatteryNotifier {
    private static final String TAG = BatteryNotifier.class.getSimpleName();
    private static final int LOW_PERCENT = 15;
    private static BatteryNotifier sInstance;
    private List<BatteryListener> mLsnrs = new CopyOnWriteArrayList<>();
    private boolean mLow;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean low = isLow(intent);
            // Repeated broadcasts with the same result, such as each level step above the
            // threshold, cause no callbacks.
            if (low != mLow) {
                mLow = low;
                DebugLog.i(TAG, "battery low " + low);
                for (BatteryListener lsnr : mLsnrs) {
                    lsnr.onBatteryChanged(low);
                }
            }
        }
    };

    private BatteryNotifier() {
        // The battery broadcast is sticky, so registering returns the current state at once.
        Intent current = AppWrapper.getApp().registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A null intent leaves the state as not low until the first broadcast arrives.
        mLow = current != null && isLow(current);
    }

    private static boolean isLow(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        // The level is scaled to a percent with integer division, for example 7 of 50 gives 14 and
        // counts as low, while a missing level of -1 or a zero scale never does, and charging or
        // full always gives false.
        return level >= 0 && scale > 0 && level * 100 / scale <= LOW_PERCENT && !charging;
    }

    public synchronized static BatteryNotifier getInstance() {
        if (sInstance == null) {
            sInstance = new BatteryNotifier();
        }
        return sInstance;
    }

    public void registerListener(BatteryListener lsnr) {
        // A listener already in the list is not added again, so it gets one callback per change.
        if (!mLsnrs.contains(lsnr)) {
            mLsnrs.add(lsnr);
        }
    }

    public void unregisterListener(BatteryListener lsnr) {
        mLsnrs.remove(lsnr);
    }

    public boolean isBatteryLow() {
        return mLow;
    }

    public interface BatteryListener {
        void onBatteryChanged(boolean isLow);
    }
}
