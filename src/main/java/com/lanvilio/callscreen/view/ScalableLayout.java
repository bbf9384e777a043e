package com.lanvilio.callscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The small video's window; DoubleVideoView sets its size and position through its layout params.
 */
public class ScalableLayout extends RelativeLayout {
    public ScalableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
