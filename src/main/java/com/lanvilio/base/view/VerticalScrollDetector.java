package com.lanvilio.base.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Finds a vertical drag in a stream of touch events. A drag starts once the finger has moved
 * further than the touch slop, and more up or down than sideways. While it lasts, the listener
 * gets the distance moved since the last step it accepted.
 */
public class VerticalScrollDetector {
    private final int mTouchSlop;
    private VerticalScrollListener mListener;
    private boolean mStarted;
    private float mDownX;
    private float mDownY;
    private float mLastY;

    public VerticalScrollDetector(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(VerticalScrollListener listener) {
        mListener = listener;
    }

    public boolean isVerticalScrollStarted() {
        return mStarted;
    }

    /**
     * @return whether a vertical drag is going on
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStarted = false;
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (!mStarted) {
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(event.getX() - mDownX)
                            && mListener != null) {
                        mStarted = mListener.onVerticalScrollBegin((int) mDownY);
                        mLastY = event.getY();
                    }
                } else if (mListener.onVerticalScroll((int) (event.getY() - mLastY))) {
                    // A step the listener did not take keeps adding up until it is large enough.
                    mLastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mStarted) {
                    mStarted = false;
                    mListener.onVerticalScrollEnd();
                }
                break;
            default:
                break;
        }
        return mStarted;
    }

    public interface VerticalScrollListener {
        /**
         * @return whether the drag is taken
         */
        boolean onVerticalScrollBegin(int startY);

        /**
         * @param diff pixels moved down (negative: up) since the last accepted step
         * @return whether this step was used
         */
        boolean onVerticalScroll(int diff);

        void onVerticalScrollEnd();
    }
}
