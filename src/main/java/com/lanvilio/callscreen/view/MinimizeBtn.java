/*
 * An image view that turns one touch gesture into a click: a press arms a tap, a release while
 * armed calls performClick, and a cancel disarms it.
 */
package com.lanvilio.callscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lanvilio.utils.ActionLog;

public class MinimizeBtn extends ImageView {
    private static final String TAG = "MinimizeBtn";

    private boolean isSingleTap;

    public MinimizeBtn(Context context) {
        super(context);
    }

    public MinimizeBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MinimizeBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ActionLog.logAction(event, TAG + "onIntercept");
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on the press claims the gesture, so the view also receives the
                // later release or cancel.
                isSingleTap = true;
                return true;
            case MotionEvent.ACTION_UP:
                if (isSingleTap) {
                    performClick();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture clears the flag, so no click fires for it.
                isSingleTap = false;
                break;
            default:
                break;
        }

        return false;
    }
}
