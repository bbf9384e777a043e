/*
 * Keeps a floating talking panel alive for the length of a call and stops itself shortly after the
 * call ends or fails. CallManager callbacks post MSG_TALK_END to the service's handler, and
 * handleMessage turns that into a stop 500 ms later. Because onStartCommand clears the handler
 * queue, starting the service again for a new call within that delay cancels the pending stop. The
 * service cannot be bound, only started and stopped.
 */
package com.lanvilio.callscreen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;

import com.lanvilio.callscreen.view.FloatTalkingPanel;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.DebugLog;
import com.lanvilio.common.data.CallSession;

public class TalkingService extends Service implements Handler.Callback, FloatTalkingPanel.IContext {
    private static final int MSG_TALK_END = 200;
    /**
     * Delay in milliseconds between a call ending and the service stopping.
     */
    private static final int TIME_OUT = 500;

    private static final String TAG = "TalkingService";

    private Handler mHandler;
    private CallManager mCallManager;
    private FloatTalkingPanel mTalkingPanel;

    /**
     * Registered in onCreate and unregistered in onDestroy; a failed call also releases UiCache
     * before ending, a finished call only ends.
     */
    private CallManager.CallAdapter mCallListener = new CallManager.CallAdapter() {
        @Override
        public void onCallFailed(CallSession session, int reason, int extra) {
            UiCache.release();
            mHandler.sendEmptyMessage(MSG_TALK_END);
        }

        @Override
        public void onCallFinished(CallSession session, int reason, int extra) {
            mHandler.sendEmptyMessage(MSG_TALK_END);
        }
    };

    public static void start(Context context) {
        DebugLog.i(TAG, "start");
        Intent it = new Intent(context, TalkingService.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startService(it);
    }

    public static void stop(Context context) {
        DebugLog.i(TAG, "stop");
        Intent it = new Intent(context, TalkingService.class);
        context.stopService(it);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is driven only through start and stop.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.i(TAG, "onCreate");
        // The handler uses this service as its callback and runs on the thread that created the
        // service.
        mHandler = new Handler(this);
        mCallManager = CallManager.getInstance();
        mCallManager.registerCallListener(mCallListener);
        mTalkingPanel = new FloatTalkingPanel(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.i(TAG, "onStartCommand");
        // A stop still pending from an ended call would stop the service started for this one.
        mHandler.removeCallbacksAndMessages(null);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.i(TAG, "onDestroy");
        mCallManager.unregisterCallListener(mCallListener);
        // Drops any delayed stop so it cannot run after the service is already destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mTalkingPanel.destory();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TALK_END:
                // The stop is posted as a delayed runnable, not done at once, which leaves time
                // for a new start to cancel it.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stop();
                    }
                }, TIME_OUT);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(this);
    }

    /**
     * Called from the panel through IContext as well as from the delayed runnable; it destroys the
     * panel and then asks the system to stop this service, which leads to onDestroy.
     */
    @Override
    public void stop() {
        mTalkingPanel.destory();
        TalkingService.this.stop(this);
    }
}
