package com.lanvilio.callscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.lanvilio.common.CallManager;

/**
 * The local camera's video: a SurfaceView handed to the engine as the local video view.
 */
public class LocalVideoView extends FrameLayout {
    private SurfaceView mSurface;
    private boolean mLocked;

    public LocalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurface = new SurfaceView(context);
        addView(mSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        resetVideoType();
    }

    public SurfaceView getSurface() {
        return mSurface;
    }

    /**
     * Hands the surface to the engine again.
     */
    public void resetVideoType() {
        CallManager.getInstance().setLocalVideoView(mSurface);
    }

    /**
     * A minimized window shows only its restore button, not the video.
     */
    public void setMinimize(boolean minimize) {
        mSurface.setVisibility(minimize ? INVISIBLE : VISIBLE);
    }

    /**
     * Lays the surface out again after its window moved.
     */
    public void updateWindow() {
        mSurface.requestLayout();
    }

    /**
     * While locked the video takes no touches.
     */
    public void lockLayer(boolean lock) {
        mLocked = lock;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mLocked || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mLocked || super.onTouchEvent(event);
    }
}
