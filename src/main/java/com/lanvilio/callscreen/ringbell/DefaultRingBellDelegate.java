package com.lanvilio.callscreen.ringbell;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

/**
 * Plays the default ringtone and vibrates for an incoming call. An outgoing call hears the far
 * end's ringback from the engine, so nothing is played for it here.
 */
public class DefaultRingBellDelegate implements IRingBellDelegate {
    private static final long[] VIBRATE_PATTERN = {0, 1000, 1000};
    private IncomeOutgoFragment mFragment;
    private Ringtone mRingtone;
    private Vibrator mVibrator;

    public DefaultRingBellDelegate(IncomeOutgoFragment fragment, boolean isVideo) {
        mFragment = fragment;
    }

    @Override
    public void startRing() {
        if (!mFragment.isIncome() || mRingtone != null) {
            return;
        }
        Context context = mFragment.getActivity();
        mRingtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (mRingtone != null) {
            mRingtone.play();
        }
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrator != null) {
            mVibrator.vibrate(VIBRATE_PATTERN, 1);
        }
    }

    @Override
    public void stopRing() {
        if (mRingtone != null) {
            mRingtone.stop();
            mRingtone = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }
}
