/*
 * The first getInstance call registers one receiver for the wired headset plug broadcast on the
 * application context. Each broadcast is reduced to a boolean and passed to every listener, and a
 * plug also stamps mPluggedTick with elapsedRealtime.
 */
package com.lanvilio.common.notifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.lanvilio.common.AppWrapper;
import com.lanvilio.common.DebugLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton fed by the wired headset broadcast. Listeners hear every plug and unplug;
 * the plugged tick tells which headset, wired or Bluetooth, came last.
 */
public class HeadsetNotifier {
    private static final String TAG = HeadsetNotifier.class.getSimpleName();
    private static HeadsetNotifier sInstance;
    private List<HeadsetListener> mLsnrs = new CopyOnWriteArrayList<>();
    private long mPluggedTick;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a state extra of exactly 1 counts as plugged; a missing extra defaults to 0, so
            // it and any other value read as unplugged.
            boolean plugged = intent.getIntExtra("state", 0) == 1;
            DebugLog.i(TAG, "headset plugged " + plugged);
            // An unplug leaves the tick at the time of the last plug.
            if (plugged) {
                mPluggedTick = SystemClock.elapsedRealtime();
            }
            for (HeadsetListener lsnr : mLsnrs) {
                lsnr.onHeadsetChanged(plugged);
            }
        }
    };

    private HeadsetNotifier() {
        AppWrapper.getApp().registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    /**
     * Synchronized so concurrent first calls build one instance and register the receiver once.
     */
    public synchronized static HeadsetNotifier getInstance() {
        if (sInstance == null) {
            sInstance = new HeadsetNotifier();
        }
        return sInstance;
    }

    /**
     * Duplicate registrations, matched by equals, are ignored, so a listener hears each broadcast
     * once.
     */
    public void registerListener(HeadsetListener lsnr) {
        if (!mLsnrs.contains(lsnr)) {
            mLsnrs.add(lsnr);
        }
    }

    public void unregisterListener(HeadsetListener lsnr) {
        mLsnrs.remove(lsnr);
    }

    public long getPluggedTick() {
        return mPluggedTick;
    }

    public interface HeadsetListener {
        void onHeadsetChanged(boolean plugged);
    }
}
