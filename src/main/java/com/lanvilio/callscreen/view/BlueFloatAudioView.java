/*
 * Floating call window showing one centred text with an outgoing-call icon: the outgoing label
 * while dialling and a running hh:mm:ss duration once talking. updateUI runs at construction and
 * again when CallManager reports an established call through the adapter registered while
 * attached. It also reports the window size to the float listener. The duration comes from a
 * self-reposting MSG_UPDATE_CALL_DURATION message on mHandler. Each tick reads the session's
 * establish time, shows the elapsed time and posts the next tick one second later.
 */
package com.lanvilio.callscreen.view;

import android.content.Context;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.callscreen.R;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.DebugLog;
import com.lanvilio.common.data.CallSession;

/**
 * 浮动窗口
 */
public class BlueFloatAudioView extends BaseFloatView {
    private static final String TAG = "FloatAudioView";
    public static final int MSG_UPDATE_CALL_DURATION = 200;
    private TextView mContent;
    private int mWidth;
    private int mHeight;

    public BlueFloatAudioView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void setOnFloatViewLsnr(OnFloatViewLsnr lsnr) {
        super.setOnFloatViewLsnr(lsnr);
    }

    private void init() {
        // The text is centred both horizontally and vertically in the window.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        mContent = new TextView(getContext(),null);
        mContent.setTextColor(getResources().getColor(R.color.tk_text_blue));
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tk_float_win_text_size));
        mContent.setGravity(Gravity.CENTER);
        mContent.setBackgroundColor(getResources().getColor(R.color.tk_white));
        mContent.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tk_icon_outgoing, 0, 0);
        mContent.setVisibility(VISIBLE);
        addView(mContent, lp);
        updateUI();
        setBackgroundResource(R.drawable.tk_bg_audio_float_view);
    }

    /**
     * Sizes the window first, then shows the outgoing label or, when talking, starts the duration
     * ticks. In any other state the text is left as it is.
     */
    public void updateUI() {
        resize();
        if (mCallManager.isOutgoing()) {
            mContent.setText(R.string.tk_outgoing);
        } else if (mCallManager.isTalking()) {
            startCallDurationCounter();
        }
    }

    @Override
    public void resize() {
        // Does nothing until a float listener is set; the fixed audio window size is reported
        // through onViewRestSize.
        if (mLsnr != null) {
            mWidth = getResources().getDimensionPixelOffset(R.dimen.tk_audio_float_win_width);
            mHeight = getResources().getDimensionPixelOffset(R.dimen.tk_audio_float_win_height);
            mLsnr.onViewRestSize(mWidth, mHeight);
        }
    }

    private void startCallDurationCounter() {
        DebugLog.i(TAG, "startCallDurationCount");
        // The first tick comes one second later, so the text keeps its earlier content until then.
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_CALL_DURATION, 1000);
    }

    @SuppressWarnings("unused")
    private void cancelCallDurationCount() {
        DebugLog.i(TAG, "cancelCallDurationCount");
        mHandler.removeMessages(MSG_UPDATE_CALL_DURATION);
    }

    /**
     * Registered with mHandler in onAttachedToWindow and removed on detach; an established call
     * reruns updateUI.
     */
    private CallManager.CallAdapter mCallAdapter = new CallManager.CallAdapter() {
        @Override
        public void onCallEstablished(CallSession session) {
            super.onCallEstablished(session);
            updateUI();
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mCallManager != null) {
            mCallManager.registerCallListener(mCallAdapter, mHandler);
        } else {
            DebugLog.e(TAG, "onAttachedToWindow CallManager is null!");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mCallManager != null) {
            mCallManager.unregisterCallListener(mCallAdapter);
        } else {
            DebugLog.e(TAG, "onDetachedFromWindow CallManager is null!");
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_UPDATE_CALL_DURATION: {
                CallSession curSession = mCallManager.updateSession();
                long establishTime = 0;
                if (curSession != null) {
                    establishTime = curSession.establishTimeMills;
                }
                // Whole seconds since the session was established; 0 with no established session.
                int duration = establishTime == 0 ? 0 : (int) ((System.currentTimeMillis() - establishTime) / 1000);
                String durationStr = toDurationString(duration);
                mContent.setText(durationStr);
                // Reposts itself; the chain stops only when MSG_UPDATE_CALL_DURATION is removed
                // from mHandler.
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_CALL_DURATION, 1000);
                break;
            }
        }
        return false;
    }

    /**
     * Splits seconds into hours, minutes and seconds: 3725 gives 1 h, 2 min, 5 s, shown as
     * "01:02:05". Hours do not wrap, so 360000 seconds prints "100:00:00".
     */
    public static String toDurationString(int duration) {
        String format = "%02d:%02d:%02d";
        int second = duration % 60;
        int minutes = duration / 60;
        int minute = minutes % 60;
        int hour = minutes / 60;
        format = String.format(format, hour, minute, second);
        return format;
    }
}
