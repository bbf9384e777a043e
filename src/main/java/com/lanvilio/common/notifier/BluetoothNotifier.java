/*
 * One receiver, registered on the application context by the first getInstance call, serves both
 * broadcasts and passes the raw state int to each listener. A connected state also stamps
 * mPluggedTick with elapsedRealtime, which is the clock HeadsetNotifier stamps too, so the two
 * ticks compare directly.
 */
package com.lanvilio.common.notifier;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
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
 * Process-wide singleton fed by the Bluetooth headset connection broadcast and the adapter state
 * broadcast. Listeners get BluetoothAdapter.STATE_* values: connected, connecting, disconnecting,
 * disconnected, turning off.
 */
public class BluetoothNotifier {
    private static final String TAG = BluetoothNotifier.class.getSimpleName();
    private static BluetoothNotifier sInstance;
    /**
     * A copy-on-write list lets a listener register or unregister from inside its callback, while
     * the loop keeps iterating over the snapshot it started with.
     */
    private List<BluetoothListener> mLsnrs = new CopyOnWriteArrayList<>();
    /**
     * Milliseconds since boot of the last connected state; it stays 0 until one arrives.
     */
    private long mPluggedTick;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state;
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // Both branches fall back to -1 when the extra is missing, and listeners receive
                // that -1 as a state.
                state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            } else {
                state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            }
            DebugLog.i(TAG, "bluetooth state " + state);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                mPluggedTick = SystemClock.elapsedRealtime();
            }
            for (BluetoothListener lsnr : mLsnrs) {
                lsnr.onBluetoothStateChanged(state);
            }
        }
    };

    private BluetoothNotifier() {
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        AppWrapper.getApp().registerReceiver(mReceiver, filter);
    }

    /**
     * Synchronized so that concurrent first calls create one instance and register the receiver
     * only once.
     */
    public synchronized static BluetoothNotifier getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothNotifier();
        }
        return sInstance;
    }

    public void registerListener(BluetoothListener lsnr) {
        if (!mLsnrs.contains(lsnr)) {
            mLsnrs.add(lsnr);
        }
    }

    public void unregisterListener(BluetoothListener lsnr) {
        mLsnrs.remove(lsnr);
    }

    public long getPluggedTick() {
        return mPluggedTick;
    }

    public interface BluetoothListener {
        void onBluetoothStateChanged(int state);
    }
}
