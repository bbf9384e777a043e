/*
 * Scales its children together with a pinch, using one clamped factor. A ScaleGestureDetector gets
 * every touch event that reaches onTouchEvent and multiplies mScale by each step's factor through
 * scale. scale clamps the value and applies it to every child; addZoomView applies it to each
 * child added. Touch interception claims any event with more than one pointer, so a pinch is not
 * handed to the children. canScrollHorizontally reports true while zoomed or when forced, so a
 * surrounding pager leaves horizontal drags here.
 */
package com.lanvilio.callscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the big video and zooms it with two fingers between 1x and MAX_SCALE; the listener hears
 * when a pinch reaches either end.
 */
public class ZoomLayout extends FrameLayout {
    private static final float MAX_SCALE = 4f;
    private float mScale = 1f;
    /**
     * An int used as a flag; any non-zero value forces canScrollHorizontally to true.
     */
    private int mAlwaysCanScrollHorizontally;
    /**
     * Updated from the pointer count of the last event seen in intercept or touch handling.
     */
    private boolean mSingleFinger = true;
    private ZoomListener mZoomListener;
    private ScaleGestureDetector mScaleDetector;

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // For example, old 3.5 times factor 1.2 gives 4.2, which is clamped to 4. Since
                // old was below 4, onZoomMax fires once; further spreading keeps old at 4 and
                // fires nothing.
                float old = mScale;
                scale(mScale * detector.getScaleFactor());
                if (mZoomListener != null) {
                    if (mScale >= MAX_SCALE && old < MAX_SCALE) {
                        mZoomListener.onZoomMax();
                    } else if (mScale <= 1f && old > 1f) {
                        mZoomListener.onZoomMin();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Non-zero keeps the horizontal drags here instead of giving them to a surrounding pager.
     */
    public void setAlwaysCanScrollHorizontally(int always) {
        mAlwaysCanScrollHorizontally = always;
    }

    public void setZoomListener(ZoomListener listener) {
        mZoomListener = listener;
    }

    public void addZoomView(View view, ViewGroup.LayoutParams params) {
        addView(view, params);
        // A child added later takes the current zoom at once instead of showing at 1x.
        applyScale(view);
    }

    public void addZoomView(View view) {
        addView(view);
        applyScale(view);
    }

    /**
     * Sets the zoom, kept between 1 and MAX_SCALE; scale(0f) drops any zoom.
     */
    public void scale(float scale) {
        // For example, 0 is clamped to 1 and 6 to 4; the result is then set on every child.
        mScale = Math.max(1f, Math.min(MAX_SCALE, scale));
        for (int i = 0; i < getChildCount(); i++) {
            applyScale(getChildAt(i));
        }
    }

    private void applyScale(View view) {
        view.setScaleX(mScale);
        view.setScaleY(mScale);
    }

    public float getScale() {
        return mScale;
    }

    public boolean isSingleFinger() {
        return mSingleFinger;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Counts pointers on every intercepted event, so isSingleFinger reflects the last event
        // seen.
        mSingleFinger = ev.getPointerCount() <= 1;
        // A second finger starts a pinch, which this layout keeps for itself.
        return !mSingleFinger || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mSingleFinger = event.getPointerCount() <= 1;
        // Every event goes to the detector so it can track a pinch across DOWN, MOVE and UP.
        mScaleDetector.onTouchEvent(event);
        // Returning true keeps this layout as the target for the rest of the gesture.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // A scale above 1 counts as scrollable, so an enclosing ViewPager does not take horizontal
        // drags over the zoomed video.
        return mAlwaysCanScrollHorizontally != 0 || mScale > 1f || super.canScrollHorizontally(direction);
    }

    public interface ZoomListener {
        void onZoomMax();

        void onZoomMin();
    }
}
