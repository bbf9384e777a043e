/*
 * Drives the call screen for a single call by swapping one overlay container between a ringing
 * fragment (incoming or outgoing), a talking fragment and a hangup fragment as CallManager
 * callbacks arrive. onCreate registers the call, conference and system phone-state listeners, and
 * onDestroy unregisters them. After recreation, onCreateView reads the current CallManager state
 * to rebuild the matching child fragment, or dials a call that startCall stored earlier. Audio
 * focus is requested when the ringing screen appears and abandoned when a new hangup screen is
 * created or focus is lost. mCallId follows the current call through the dial result, callbacks
 * and saved instance state.
 */
package com.lanvilio.callscreen;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilio.base.util.InputUtil;
import com.lanvilio.callscreen.ringbell.IncomeOutgoFragment;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.DebugLog;
import com.lanvilio.common.NotifyManager;
import com.lanvilio.common.data.CallParams;
import com.lanvilio.common.data.CallSession;
import com.lanvilio.common.listener.ConferenceListener;

/**
 * Implements both child listeners, so the hangup screen can close the activity on timeout and the
 * talking screen can end the call.
 */
public class MainCallFragment extends Fragment implements HangupFragment.Listener, TalkingFragment.Listener {
    public static final String TAG = MainCallFragment.class.getSimpleName();

    private FragmentActivity mActivity;

    /**
     * Created in onCreate on the thread running onCreate. It is handed to registerCallListener for
     * callback delivery and is also used to post conference refreshes.
     */
    private Handler mHandler;

    private CallParams mCallParams;

    private HangupFragment mHangupFragment;
    private IncomeOutgoFragment mIncomeOutgoFragment;
    private TalkingFragment mTalkingFragment;

    /**
     * Written by the dial result, incoming sessions, onCallDataChanged and conference id
     * replacement, and round-tripped through onSaveInstanceState.
     */
    private int mCallId;

    private static final String KEY_CALL_ID = "KEY_CALL_ID";

    private AudioManager mAudioManager;
    private View mLayout;
    private CallManager mCallManager;

    /**
     * A system call going off-hook ends any busy in-app call, so the two calls never hold the line
     * together.
     */
    private TelephoneManager.PhoneStateChangeListener mPhoneStateChangeListener = new TelephoneManager.PhoneStateChangeListener() {

        @Override
        public void onOffHook() {
            DebugLog.i(TAG, "system call has established, so hangup all lanvilio calls!");
            if (mCallManager.isBusy()) {
                mCallManager.hangUp();
            }
        }

        @Override
        public void onIdle() {
        }
    };
    /**
     * Without a cached session the change is only logged. Otherwise the talking screen refresh is
     * posted through mHandler, so it runs on the handler's thread whatever thread delivered the
     * change.
     */
    private ConferenceListener mConfListener = new ConferenceListener() {

        @Override
        public void confPatternChanged(int mode) {
            CallSession cs = mCallManager.getCacheSession();
            if (null == cs) {
                DebugLog.i(TAG, "confPatternChanged callsession is null");
                return;
            } else {
                DebugLog.i(TAG, "confPatternChanged " + cs.remoteDisplayName + " isVideo:" + cs.isVideoTalking);
            }
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mTalkingFragment != null)
                        mTalkingFragment.refreshUI();
                }
            });
        }
    };

    /**
     * params is stored before the isAdded check, so a call requested before attachment is kept and
     * later dialed by onCreateView through its pending-params branch.
     */
    public void startCall(CallParams params) {
        mCallParams = params;
        if (mCallParams == null) {
            return;
        }

        DebugLog.i(TAG, "startCall " + params.getLog());

        if (!isAdded()) {
            DebugLog.e(TAG, "startCall when fragment is not added!!");
            return;
        }

        // An empty number is allowed only for the create-meeting call type, which needs no callee.
        if (TextUtils.isEmpty(params.getNumber()) && params.getCallType() != CallParams.CALL_TYPE_CREATE_MEETING) {
            DebugLog.e(TAG, "startCall failed, number empty!");
            // Shows the same hangup type that onCallFailed uses for outgoing failures.
            showHangupFragment(2, 0, -1, false);
            return;
        }

        if (mCallManager.isBusy()) {
            DebugLog.e(TAG, "startCall failed, CallManager busy!");
            showHangupFragment(2, 0, -1, false);
            return;
        }

        // A positive id means the call started. Any other value leads to the hangup screen, and
        // the returned value is passed through in that call.
        mCallId = mCallManager.call(params);
        DebugLog.i(TAG, "makecall " + mCallId);
        InputUtil.hideInputMethod(mActivity, mLayout);

        if (mCallId > 0) {
            // The display name comes from the first non-empty source: the subject, then the cached
            // contact name, then the cloud lookup by number.
            String name;
            if (!TextUtils.isEmpty(params.getSubject())) {
                name = params.getSubject();
            } else {
                name = ContactManager.getInstance().getCachedName(params.getNumber());
                if (TextUtils.isEmpty(name)) {
                    name = ContactManager.getInstance().getCloudNameByNumber(params.getNumber());
                }
            }
            showIncomeOutgoFragment(false, params.isVideoCall(), name, params.getNumber(), "");
        } else {
            showHangupFragment(2, 0, 1, 2, mCallId, true);
        }

        // Clearing the number stops onCreateView from dialing the same params again when the view
        // is recreated.
        mCallParams.setNumber(null);
    }

    private CallManager.CallAdapter mCallListener = new CallManager.CallAdapter() {

        @Override
        public void onCallDataChanged(int callId) {
            mCallId = callId;
        }

        // Incoming calls are ignored while the activity is finishing, so no ringing screen is
        // pushed onto a closing activity.
        @Override
        public void onIncomingCall(final CallSession session) {
            if (mActivity.isFinishing()) {
                DebugLog.e(TAG, "onIncomingCall when activity is shuting down");
                return;
            }
            handleIncoming(session);
        }

        @Override
        public void onCallEstablished(CallSession session) {
            DebugLog.i(TAG, "onCallEstablished " + session.remoteDisplayName + " isVideo:" + session.isVideoTalking);
            // If the fragment is not resumed, the talking screen starts with its video muted.
            showTalkingFragment(session.isVideoTalking ? TalkingFragment.VIDEO : TalkingFragment.AUDIO, !isResumed());
            TalkManager.getInstance().postTalkEvent(33, null);
        }

        @Override
        public void onCallFailed(CallSession session, int errorCode, int extraCode) {
            DebugLog.i(TAG, "onCallFailed " + session.remoteDisplayName + " error:" + errorCode);
            UiCache.release();
            Bundle bundle = new Bundle();
            bundle.putInt("key_1", errorCode);
            bundle.putInt("key_2", extraCode);
            TalkManager.getInstance().postTalkEvent(25, bundle);
            // A call the user did not hang up shows an error screen, split into incoming and
            // outgoing variants. A call the user ended shows a duration instead.
            if (!session.hangupByMe) {
                if (session.isIncoming) {
                    showHangupFragment(1, 0, errorCode, session.isMeeting());
                } else {
                    showHangupFragment(2, 0, errorCode, extraCode, session.protocol,
                            session.isMeeting());
                }
            } else {
                // For example, establishTimeMills 10000 and a current time of 75500 give 65 s. A
                // value of 0 means the call was never established, and the subtraction would then
                // give seconds since the epoch, so the result is forced to 0.
                int duration = (int) ((System.currentTimeMillis() - session.establishTimeMills) / 1000);
                if (session.establishTimeMills == 0) {
                    duration = 0;
                }
                showHangupFragment(0, duration, 0, session.isMeeting());
            }

        }

        @Override
        public void onCallFinished(CallSession session, int errorCode, int extraCode) {
            DebugLog.i(TAG, "onCallFinished " + session.remoteDisplayName + " error:" + errorCode);
            UiCache.release();

            Bundle bundle = new Bundle();
            bundle.putInt("key_1", errorCode);
            bundle.putInt("key_2", extraCode);
            TalkManager.getInstance().postTalkEvent(25, bundle);

            // Same duration rule as in onCallFailed: 0 when establishTimeMills is 0.
            int duration = (int) ((System.currentTimeMillis() - session.establishTimeMills) / 1000);
            if (session.establishTimeMills == 0) {
                duration = 0;
            }
            // The remote side or the network ended the call, so the error and protocol details go
            // to the hangup screen.
            if (!session.hangupByMe) {
                showHangupFragment(1, duration, errorCode, extraCode, session.protocol,
                        session.isMeeting());
            } else {
                showHangupFragment(0, duration, errorCode, session.isMeeting());
            }
        }

        @Override
        public void onConferenceCallIDReplaced(int newCallId, int oldCallId) {
            // Conference calls can move to a new id, and tracking it keeps later saved state
            // pointing at the live call.
            mCallId = newCallId;
        }

    };

    // 监听音频焦点变化，失去焦点时放弃焦点
    private AudioManager.OnAudioFocusChangeListener mFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    abandonFocus();
                    break;

                // Regaining focus does nothing, so focus stays abandoned until
                // showIncomeOutgoFragment requests it again.
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
            }
        }
    };

    /**
     * The state is logged 1000 ms later, so transactions committed just before the call have had a
     * chance to run before the fragment is inspected.
     */
    public void dumpFragment(final Fragment f) {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                FragmentActivity activity = f.getActivity();
                String activityString = "null";
                if (activity != null) {
                    activityString = Integer.toHexString(activity.hashCode());
                }

                String parentString = "null";
                String visibilityString = "null";
                if (f.getView() != null) {
                    visibilityString = String.valueOf(f.getView().getVisibility());
                    if (f.getView().getParent() != null) {
                        parentString = f.getView().getParent().toString();
                    }
                }

                DebugLog.i(TAG,
                        String.format("%s isAdd %b,isResumed %b,isVisible %b,isInLayout %b,activity %s,viewVisible %s,parent %s",
                                f.getTag(), f.isAdded(), f.isResumed(), f.isVisible(), f.isInLayout(), activityString, visibilityString, parentString));
            }
        }, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mHandler = new Handler();
        mCallManager = CallManager.getInstance();
        // These registrations are paired one for one with the unregistrations in onDestroy.
        // Missing one would keep this fragment reachable after it is destroyed.
        mCallManager.registerCallListener(mCallListener, mHandler);
        NotifyManager.instance().registConferenceLsnr(mConfListener);
        TelephoneManager.getInstance().registerPhoneStateChangerListner(mPhoneStateChangeListener);
        mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.i(TAG, "onCreateView " + this);
        // Inflated with no parent, so the returned view carries no container layout params.
        mLayout = inflater.inflate(R.layout.tk_main_fragment, null);
        restoreInstanceState(savedInstanceState);

        // The branches are checked in order and only the first match runs. A cached session in
        // state 5 is replayed as an incoming call. After that come talking, incoming or outgoing,
        // a pending dial from startCall, and finally state 4, which shows the last error code.
        if (mCallManager.getState() == 5) {
            CallSession cs = mCallManager.getCacheSession();
            if (null != cs) {
                mCallListener.onIncomingCall(cs);
            } else {
                DebugLog.e(TAG, "state is ringing, but sesssion is null!");
            }
        } else if (mCallManager.isTalking()) {
            // updateSession is used here rather than the cached session, so the talking screen
            // reflects the latest video flag after a restart.
            CallSession session = mCallManager.updateSession();
            DebugLog.i(TAG, "restart CallActivity " + session.remoteDisplayName + " isVideo:" + session.isVideoTalking);
            showTalkingFragment(session.isVideoTalking ? TalkingFragment.VIDEO : TalkingFragment.AUDIO,
                    !isResumed());
        } else if (mCallManager.isIncoming() || mCallManager.isOutgoing()) {
            CallSession session = mCallManager.getCacheSession();
            showIncomeOutgoFragment(false, session.isVideoTalking, session.remoteDisplayName, session.remoteUserName,
                    session.remoteDisplayName);
        }

        else if (mCallParams != null && mCallParams.getNumber() != null) {
            startCall(mCallParams);
        } else if (mCallManager.getState() == 4) {
            DebugLog.e(TAG, "onCreateView CallSession STATE_FINISHED");
            showHangupFragment(1, 0, mCallManager.getmLastErrorCode(), false);
        } else {
            DebugLog.e(TAG, "nothing to do!!");
        }
        return mLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the call id is saved. The child fragments are restored by the child FragmentManager
        // and found again by tag.
        outState.putInt(KEY_CALL_ID, mCallId);
    }

    /**
     * On recreation the fields are re-bound to the restored children by tag. Without this, the
     * show methods would treat mTalkingFragment as missing and could add duplicates.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            mIncomeOutgoFragment = (IncomeOutgoFragment) getChildFragmentManager().findFragmentByTag(
                    IncomeOutgoFragment.TAG);
            mTalkingFragment = (TalkingFragment) getChildFragmentManager().findFragmentByTag("TalkingFragment");
            mHangupFragment = (HangupFragment) getChildFragmentManager().findFragmentByTag(HangupFragment.TAG);

            mCallId = savedInstanceState.getInt(KEY_CALL_ID);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.i(TAG, "onResume " + this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.i(TAG, "onDestroy " + this);
        mCallManager.unregisterCallListener(mCallListener);
        NotifyManager.instance().unRegistConferenceLsnr(mConfListener);
        TelephoneManager.getInstance().unregisterPhoneStateChangerListner(mPhoneStateChangeListener);
    }

    /**
     * Returns early when the activity is gone or finishing. An existing ringing fragment is reused
     * by tag, and the hangup fragment's listener is cleared so it no longer calls back into this
     * fragment.
     */
    protected synchronized void showIncomeOutgoFragment(boolean isIncome, boolean isVideo, String name, String number,
            String siteName) {
        if (this.getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Fragment f = this.getChildFragmentManager().findFragmentByTag(IncomeOutgoFragment.TAG);
        if (f == null) {
            DebugLog.i(TAG, "create new IncomeOutgoFragment");
            mIncomeOutgoFragment = new IncomeOutgoFragment();
        } else {
            DebugLog.i(TAG, "use existing IncomeOutgoFragment");
            mIncomeOutgoFragment = (IncomeOutgoFragment) f;
        }
        if (mHangupFragment != null) {
            mHangupFragment.setListener(null);
        }
        mIncomeOutgoFragment.setCallType(isIncome);
        mIncomeOutgoFragment.setIsVideo(isVideo);
        mIncomeOutgoFragment.setInfo(name, number, siteName);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.overlay, mIncomeOutgoFragment, IncomeOutgoFragment.TAG);
        // commitAllowingStateLoss lets the swap happen even after instance state was saved. The
        // cost is that the transaction is lost if that state is later restored.
        ft.commitAllowingStateLoss();
        requestAudioFocus();
    }

    /**
     * Requests transient focus on the music stream. Callers ignore the result.
     */
    private boolean requestAudioFocus() {
        int result = mAudioManager.requestAudioFocus(mFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
    }

    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(mFocusChangeListener);
    }

    /**
     * The ringing screen is always opened in video mode here, whatever kind of session arrived.
     */
    protected void handleIncoming(final CallSession session) {
        DebugLog.i(TAG, "onIncomingCall displayCloudName:" + session.remoteDisplayName + " userName:"
                + session.remoteUserName);
        mCallId = session.getId();
        InputUtil.hideInputMethod(mActivity, mLayout);
        showIncomeOutgoFragment(true, true, session.getFitDisplayName(), session.remoteUserName,
                session.remoteDisplayName);
    }

    private void showHangupFragment(int hangupType, int duration, int errorCode, boolean isMeeting) {
        showHangupFragment(hangupType, duration, errorCode, 0, 0, isMeeting);
    }

    /**
     * Only a newly created hangup fragment is configured. If one already exists under its tag it
     * is reused unchanged, so the first hangup outcome shown wins and later arguments are ignored.
     */
    private synchronized void showHangupFragment(int hangupType, int duration, int errorCode, int extraCode,
            int protocol, boolean isMeeting) {
        if (this.getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Dropped so that a later showTalkingFragment creates a fresh talking screen instead of
        // reusing the finished one.
        mTalkingFragment = null;
        Fragment f = this.getChildFragmentManager().findFragmentByTag(HangupFragment.TAG);
        if (f == null) {
            DebugLog.i(TAG, "create new HangupFragment");
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            mHangupFragment = new HangupFragment();
            ft.replace(R.id.overlay, mHangupFragment, HangupFragment.TAG);
            ft.commitAllowingStateLoss();
            // The setters run after commit, which is safe because the commit is applied later on
            // the main thread.
            mHangupFragment.setListener(MainCallFragment.this);
            mHangupFragment.setHangupType(hangupType);
            mHangupFragment.setErrorCode(errorCode);
            mHangupFragment.setExtraCode(protocol, extraCode);
            mHangupFragment.setDuration(duration);
            mHangupFragment.setIsMeeting(isMeeting);
            abandonFocus();
        } else {
            DebugLog.i(TAG, "use existing HangupFragment");
            mHangupFragment = (HangupFragment) f;
        }
    }

    /**
     * The fragment is looked up by tag first. If the tag is not found yet but mTalkingFragment is
     * set, for example while a commit is still pending, the field is reused so no second instance
     * is added.
     */
    private void showTalkingFragment(int callType, boolean isPause) {
        if (this.getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Fragment f = this.getChildFragmentManager().findFragmentByTag("TalkingFragment");
        if (f == null) {
            if (mTalkingFragment == null) {
                DebugLog.i(TAG, "create new TalkingFragment");
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();

                mTalkingFragment = new TalkingFragment();

                // When the call screen is not showing and no call is talking yet, the camera mute
                // state is remembered and the talking screen starts with local video disabled.
                if (!CallActivity.isShowing() && !CallManager.getInstance().isTalking()) {
                    CallManager.getInstance().mIsCameraLastMute.set(CallManager.getInstance().getCameraMuteState());
                    mTalkingFragment.setVideoDefaultMute();
                    CallManager.getInstance().setLocalVideoEnabled(false);
                }

                ft.replace(R.id.overlay, mTalkingFragment, "TalkingFragment");
                ft.commitAllowingStateLoss();
            }
        } else {
            DebugLog.i(TAG, "use existing TalkingFragment");
            mTalkingFragment = (TalkingFragment) f;
        }
        // The listener and call type are set on every path, so a reused fragment also picks up an
        // audio/video change.
        mTalkingFragment.setListener(MainCallFragment.this);
        mTalkingFragment.setCallType(callType);
        // 界面已经paused，默认关闭视频
        if (isPause) {
            DebugLog.e(TAG, "call is establised but fragment is paused, so mute video!!");
            mTalkingFragment.setVideoDefaultMute();
        }
    }

    @Override
    public void onHangupFragmentTimeout() {
        DebugLog.i(TAG, "onHangupFragmentTimeout");
        // The activity is closed when the hangup screen's display time ends.
        mActivity.finish();
    }

    @Override
    public void onTalkingHangup() {
        DebugLog.i(TAG, "onTalkingHangup");
        // Only asks CallManager to hang up. The hangup screen appears when the resulting failed or
        // finished callback arrives.
        mCallManager.hangUp();
    }
}
