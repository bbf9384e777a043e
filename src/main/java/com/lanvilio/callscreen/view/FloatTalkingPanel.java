/*
 * Builds an overlay window around a FloatAudioView and keeps it in step with the size the view
 * asks for. The constructor fills the window params, registers itself as the view's size and click
 * listener, lets the view report its size, then adds it. Size reports that come later go through
 * onViewRestSize, which changes the live window only while mAdded is true. onClick relaunches
 * CallActivity and stops the host. destory removes the window and clears mAdded.
 */
package com.lanvilio.callscreen.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.DebugLog;

/**
 * The floating window of a minimized call: the audio float view with the call's state and time,
 * laid over other apps. A tap on it brings the call screen back and ends the panel's host.
 */
public class FloatTalkingPanel implements OnFloatViewLsnr, View.OnClickListener {
    private static final String TAG = "FloatTalkingPanel";
    private IContext mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private BaseFloatView mFloatView;
    /**
     * True only between addView in the constructor and removeView in destory; it guards both
     * updateViewLayout and removeView.
     */
    private boolean mAdded;

    @SuppressWarnings("deprecation")
    public FloatTalkingPanel(IContext context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getContext().getSystemService(Context.WINDOW_SERVICE);
        // From API 26 an overlay over other apps must use TYPE_APPLICATION_OVERLAY, and TYPE_PHONE
        // is no longer allowed there; older systems get TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath, so the panel takes only
        // touches.
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Pins the window to the top corner on the end side, which is the right side in a
        // left-to-right layout.
        mParams.gravity = Gravity.TOP | Gravity.END;

        mFloatView = new FloatAudioView(context.getContext(), null);
        mFloatView.setOnFloatViewLsnr(this);
        mFloatView.setOnClickListener(this);
        // resize runs before addView while mAdded is still false, so onViewRestSize only writes
        // width and height into mParams, and the window is added at that size.
        mFloatView.resize();
        mWindowManager.addView(mFloatView, mParams);
        mAdded = true;
    }

    @Override
    public void onViewRestSize(int width, int height) {
        mParams.width = width;
        mParams.height = height;
        // updateViewLayout throws for a view that is not in the window manager, so size reports
        // that come before adding or after destory only update mParams.
        if (mAdded) {
            mWindowManager.updateViewLayout(mFloatView, mParams);
        }
    }

    @Override
    public void onClick(View v) {
        DebugLog.i(TAG, "back to the call screen");
        Intent intent = new Intent(mContext.getContext(), CallActivity.class);
        // The panel's Context is a service context with no task of its own, so the activity must
        // be started in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.getContext().startActivity(intent);
        // The host is stopped only after the activity has been launched, because stop may end the
        // service whose Context started it.
        mContext.stop();
    }

    /**
     * Takes the window away; a second call does nothing.
     */
    public void destory() {
        // Clearing the flag first means a second call, or a later size report, never touches the
        // removed view.
        if (mAdded) {
            mAdded = false;
            mWindowManager.removeView(mFloatView);
        }
    }

    /**
     * The host of the panel (TalkingService).
     */
    public interface IContext {
        Context getContext();

        LayoutInflater getLayoutInflater();

        void stop();
    }
}
