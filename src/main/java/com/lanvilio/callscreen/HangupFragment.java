package com.lanvilio.callscreen;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The screen shown when a call ends or fails: the reason and, for a call that was talking, its
 * duration. After TIMEOUT ms it tells its listener, which closes the call screen.
 */
public class HangupFragment extends Fragment {
    public static final String TAG = "HangupFragment";
    private static final long TIMEOUT = 3000;

    /**
     * 0 hung up here, 1 ended by the far end (or an incoming call that failed), 2 an outgoing
     * call that failed.
     */
    private int mHangupType;
    private int mErrorCode;
    private int mExtraCode;
    private int mDuration;
    private boolean mIsMeeting;
    private Listener mListener;
    private Handler mHandler = new Handler();

    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onHangupFragmentTimeout();
            }
        }
    };

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setHangupType(int hangupType) {
        mHangupType = hangupType;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public void setExtraCode(int protocol, int extraCode) {
        mExtraCode = extraCode;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setIsMeeting(boolean isMeeting) {
        mIsMeeting = isMeeting;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tk_hangup_fragment, container, false);
        ((TextView) view.findViewById(R.id.tk_hangup_reason)).setText(getReason());
        TextView durationText = (TextView) view.findViewById(R.id.tk_hangup_duration);
        if (mDuration > 0) {
            durationText.setText(getString(R.string.tk_hangup_duration, TalkingFragment.toDurationString(mDuration)));
        } else {
            durationText.setVisibility(View.GONE);
        }
        mHandler.postDelayed(mTimeoutRunnable, TIMEOUT);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacks(mTimeoutRunnable);
    }

    /**
     * The text of the error code, else that of the extra code, else what the hang-up type says.
     */
    private String getReason() {
        String reason = ErrorCodeUtil.getErrorCode(getActivity(), mErrorCode);
        if (TextUtils.isEmpty(reason)) {
            reason = ErrorCodeUtil.getErrorCode(getActivity(), mExtraCode);
        }
        if (TextUtils.isEmpty(reason)) {
            switch (mHangupType) {
                case 0:
                    reason = getString(mIsMeeting ? R.string.tk_hangup_leave_meeting : R.string.tk_hangup_by_me);
                    break;
                case 1:
                    reason = getString(mIsMeeting ? R.string.tk_hangup_meeting_end : R.string.tk_hangup_by_remote);
                    break;
                default:
                    reason = getString(R.string.tk_hangup_call_failed);
                    break;
            }
        }
        return reason;
    }

    public interface Listener {
        void onHangupFragmentTimeout();
    }
}
