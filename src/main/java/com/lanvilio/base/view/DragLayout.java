package com.lanvilio.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout in which one finger drags a child around: the top child under a touch that
 * isInDragTargetRect accepts. Once the finger has moved further than the touch slop the layout
 * takes the gesture, so the child gets no click, and moves the child by its margins, kept inside
 * this layout.
 */
public class DragLayout extends RelativeLayout {
    private final int mTouchSlop;
    private View mDragTarget;
    private boolean mDragging;
    private float mLastX;
    private float mLastY;

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Whether a touch falls on the view that may be dragged. Nothing is draggable here; a subclass
     * names its drag target.
     */
    public boolean isInDragTargetRect(MotionEvent ev) {
        return false;
    }

    /**
     * Whether a finger is down on the drag target.
     */
    public boolean isDragTargetTouchDown() {
        return mDragTarget != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = false;
                mDragTarget = isInDragTargetRect(ev) ? findTopChildUnder(ev.getX(), ev.getY()) : null;
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragTarget != null && ev.getPointerCount() == 1
                        && Math.hypot(ev.getX() - mLastX, ev.getY() - mLastY) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragTarget = null;
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTarget(Math.round(ev.getX() - mLastX), Math.round(ev.getY() - mLastY));
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mDragTarget = null;
                break;
            default:
                break;
        }
        return true;
    }

    private View findTopChildUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    /**
     * A child aligned to the right or bottom edge keeps that alignment and moves by that margin.
     */
    private void moveTarget(int dx, int dy) {
        dx = Math.max(-mDragTarget.getLeft(), Math.min(dx, getWidth() - mDragTarget.getRight()));
        dy = Math.max(-mDragTarget.getTop(), Math.min(dy, getHeight() - mDragTarget.getBottom()));
        LayoutParams lp = (LayoutParams) mDragTarget.getLayoutParams();
        int[] rules = lp.getRules();
        if (rules[ALIGN_PARENT_RIGHT] != 0) {
            lp.rightMargin -= dx;
        } else {
            lp.leftMargin += dx;
        }
        if (rules[ALIGN_PARENT_BOTTOM] != 0) {
            lp.bottomMargin -= dy;
        } else {
            lp.topMargin += dy;
        }
        mDragTarget.setLayoutParams(lp);
    }
}
