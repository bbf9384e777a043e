/*
 * Shows the ringing screen for one call and sends the user's choice to CallManager. The setters
 * store the call's direction, media and caller details, and redraw at once if the view exists.
 * onCreateView wires the three buttons and draws from whatever was already set, so the setters may
 * come before or after the view is made. Ringing follows the fragment's visibility: onStart
 * fetches a ring delegate from TalkManager and starts it, and onStop stops it. Any button tap also
 * stops it before acting.
 */
package com.lanvilio.callscreen.ringbell;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvilio.callscreen.R;
import com.lanvilio.callscreen.TalkManager;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.DebugLog;

/**
 * The ringing screen: an incoming call is answered or refused, an outgoing one can be cancelled
 * while it rings. The ring delegate rings while the screen is shown.
 */
public class IncomeOutgoFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "IncomeOutgoFragment";

    private boolean mIsIncome;
    private boolean mIsVideo;
    private String mName;
    private String mNumber;
    private String mSiteName;
    private View mView;
    private IRingBellDelegate mRingBellDelegate;

    /**
     * true means incoming; this decides which buttons show and, through isIncome, whether the
     * default ring delegate rings.
     */
    public void setCallType(boolean isIncome) {
        mIsIncome = isIncome;
        updateViews();
    }

    public void setIsVideo(boolean isVideo) {
        mIsVideo = isVideo;
        updateViews();
    }

    public void setInfo(String name, String number, String siteName) {
        mName = name;
        mNumber = number;
        mSiteName = siteName;
        updateViews();
    }

    /**
     * Read by the ring delegate to tell incoming from outgoing.
     */
    public boolean isIncome() {
        return mIsIncome;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.tk_income_outgo_fragment, container, false);
        mView.findViewById(R.id.tk_ring_answer).setOnClickListener(this);
        mView.findViewById(R.id.tk_ring_refuse).setOnClickListener(this);
        mView.findViewById(R.id.tk_ring_cancel).setOnClickListener(this);
        updateViews();
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A delegate is fetched on every start, so mIsVideo has its current value.
        mRingBellDelegate = TalkManager.getInstance().getRingBellDelegate(this, mIsVideo);
        mRingBellDelegate.startRing();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mRingBellDelegate != null) {
            mRingBellDelegate.stopRing();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so setters called while there is no view only store their values.
        mView = null;
    }

    private void updateViews() {
        if (mView == null) {
            return;
        }
        ((TextView) mView.findViewById(R.id.tk_ring_name)).setText(TextUtils.isEmpty(mName) ? mNumber : mName);
        ((TextView) mView.findViewById(R.id.tk_ring_number)).setText(mNumber);
        TextView site = (TextView) mView.findViewById(R.id.tk_ring_site);
        site.setText(mSiteName);
        // The site line hides when it is empty or equal to the name. For example, if name and site
        // are the same text, only the name line shows.
        site.setVisibility(TextUtils.isEmpty(mSiteName) || mSiteName.equals(mName) ? View.GONE : View.VISIBLE);
        int status;
        // One of four status strings: incoming or outgoing, each for audio or video.
        if (mIsIncome) {
            status = mIsVideo ? R.string.tk_ring_video_incoming : R.string.tk_ring_audio_incoming;
        } else {
            status = mIsVideo ? R.string.tk_ring_video_outgoing : R.string.tk_ring_audio_outgoing;
        }
        ((TextView) mView.findViewById(R.id.tk_ring_status)).setText(status);
        // Answer and refuse show only for incoming, cancel only for outgoing, so exactly one set
        // is visible.
        mView.findViewById(R.id.tk_ring_answer).setVisibility(mIsIncome ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.tk_ring_refuse).setVisibility(mIsIncome ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.tk_ring_cancel).setVisibility(mIsIncome ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ringing stops before any action, even for a view matching none of the three ids.
        if (mRingBellDelegate != null) {
            mRingBellDelegate.stopRing();
        }
        if (id == R.id.tk_ring_answer) {
            DebugLog.i(TAG, "answer");
            CallManager.getInstance().answer();
        } else if (id == R.id.tk_ring_refuse) {
            DebugLog.i(TAG, "refuse");
            CallManager.getInstance().refuse();
        } else if (id == R.id.tk_ring_cancel) {
            DebugLog.i(TAG, "cancel");
            // Cancelling an outgoing call is a hang-up.
            CallManager.getInstance().hangUp();
        }
    }
}
