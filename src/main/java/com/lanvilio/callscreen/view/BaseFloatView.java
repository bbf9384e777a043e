package com.lanvilio.callscreen.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lanvilio.common.CallManager;

/**
 * Base of the views shown in the floating window. mCallManager and mHandler are set before a
 * subclass builds itself; the handler's pending messages are dropped when the view leaves the
 * window.
 */
public abstract class BaseFloatView extends RelativeLayout implements Handler.Callback {
    protected CallManager mCallManager;
    protected Handler mHandler;
    protected OnFloatViewLsnr mLsnr;

    public BaseFloatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mCallManager = CallManager.getInstance();
        mHandler = new Handler(this);
    }

    public void setOnFloatViewLsnr(OnFloatViewLsnr lsnr) {
        mLsnr = lsnr;
    }

    /**
     * Reports the wanted window size to the listener.
     */
    public abstract void resize();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacksAndMessages(null);
    }
}
