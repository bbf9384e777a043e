package com.lanvilio.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.SurfaceView;

import com.lanvilio.common.data.CallParams;
import com.lanvilio.common.data.CallSession;
import com.lanvilio.common.data.CallStatistic;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.InviteItem;
import com.lanvilio.common.data.MeetingSession;
import com.lanvilio.common.data.SessionUpdateInfo;
import com.lanvilio.utils.LogicUtils;
import com.lanvilio.utils.PerformanceTrack;
import com.lanvilio.vcm.logic.response.AnswerChannelCallResponse;
import com.lanvilio.vcm.logic.response.JoinInConferenceResponse;
import com.lanvilio.vcm.logic.response.UpgradeToConfResponse;
import com.lanvilio.vcm.logic.util.LogicManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import nortaDex.ConfUserData;
import nortaDex.JavaInterface;
import nortaDex.LogicInterface;
import nortaDex.TalkData;
import nortaDex.TalkListenerManager;
import nortaDex.TalkLogicEvent;
import nortaDex.TalkStatistics;
import nortaDex.YMSConferenceAPI;
import nortaDex.cameraDevice;

/**
 * Implements each native event interface so that one object receives every call, conference,
 * camera, audio and video-size callback. Because of this, the listener fields below are written
 * both by UI-side callers and by whatever thread the native layer reports on.
 */
public class CallManager implements TalkLogicEvent.FarMuteEvent, TalkLogicEvent.StreamPackLostEvent,
        TalkLogicEvent.AudioEvent, TalkLogicEvent.ConferenceEvent, TalkLogicEvent.CallEstablishEvent,
        TalkLogicEvent.CallOutEvent, TalkLogicEvent.CallInEvent, TalkLogicEvent.ScreenShareEvent,
        TalkLogicEvent.CameraStateEvent, TalkLogicEvent.RemoteHoldChangedEvent, TalkLogicEvent.CallFinishEvent,
        TalkLogicEvent.VideoSizeEvent, TalkLogicEvent.CallDataChangedEvent {

    /**
     * Video surface kinds passed to LogicInterface.setLayout by the three setXxxView methods. They
     * are also the videoType keys that OnVideoSizeChanged compares against and stores in
     * mVideoRatioCache, so TYPE_SHARE (4) is what triggers the screen-share-established
     * notification.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_REMOTE = 2;
    public static final int TYPE_SHARE = 4;

    /**
     * Audio output modes a caller can hand to setAudioMode, which forwards the integer unchanged
     * to the native layer.
     */
    public static final int AUDIO_MODE_NONE = 0;
    public static final int AUDIO_MODE_HANDSFREE = 1;
    public static final int AUDIO_MODE_HANDSET = 2;
    public static final int AUDIO_MODE_HEADSET = 3;
    public static final int AUDIO_MODE_BLUETOOTH_HEADSET = 4;

    // 前置摄像头
    public static final int CAMERA_FACING_FRONT = 1;
    // 后置摄像头
    public static final int CAMERA_FACING_BACK = 0;

    /**
     * Native camera states. OnCameraStateChanged treats only CAMERA_STATE_WORK as available, and
     * getCameraMuteState reports true only for CAMERA_STATE_MUTE; every other value counts as
     * neither available nor muted.
     */
    public static final int CAMERA_STATE_WORK = 0; // 正常可用
    public static final int CAMERA_STATE_CLOSE = 1; //摄像头未打开
    public static final int CAMERA_STATE_MUTE = 2; //静音
    public static final int CAMERA_STATE_OPEN_FAILED = 4;//摄像头被占用或打开失败
    public static final int CAMERA_STATE_NOT_EXIST = 3;//摄像头不存在

    /**
     * Top of the signal scale. It is the starting value of mCachedSignalLevel and the value
     * restored on each call establishment, before the statistics thread replaces it with measured
     * levels.
     */
    public static final int MAX_SIGNAL_LEVEL = 4;

    /**
     * SharedPreferences key under which the 0..100 app volume persists between runs;
     * getVolumnPreference falls back to 50 when the key is absent.
     */
    private static final String KEY_VOLUMN = "KEY_VOLUMN";

    public static final String TAG = "CallManager";

    /**
     * Created lazily by the synchronized getInstance, so the native listener registration in the
     * constructor happens exactly once per process.
     */
    private static CallManager sInstance;

    /**
     * Copy-on-write list, so the index loop in postToMainThread and the for-each loop in
     * simulateHold can run while other threads register or unregister listeners.
     */
    private List<CallListener> mLsnrs = new CopyOnWriteArrayList<CallListener>();
    /**
     * Optional Handler per listener. A listener present here gets its events posted to that
     * Handler; a listener absent here is invoked directly on the thread that raised the event.
     */
    private Map<CallListener, Handler> mHandlerMap = new HashMap<CallListener, Handler>();

    /**
     * The single active call, or null when idle. Every session-based command checks this first and
     * does nothing, or returns null, false or 0, when it is absent.
     */
    private CallSession mCurrentCallSession;

    /**
     * Lifecycle code written only by the native callbacks: 1 in OnConnecting, 2 in OnRingBack, 3
     * in OnCallEstablish, 4 in OnCallFailed and OnCallFinish, 5 in OnIncomingCall. It starts at 0
     * and is not reset to 0 after a call ends.
     */
    private int mState;

    //是否拥有屏幕共享
    private AtomicBoolean mScreenShare = new AtomicBoolean(false);

    /**
     * Facing that switchCamera() toggles from. It changes only when the multi-camera path finds a
     * device of the requested type, so a failed or single-camera switch leaves it as it was.
     */
    private int mCurrentCameraId = CallManager.CAMERA_FACING_FRONT;

    //video ratio
    private final static float DEFAULT_VIDEO_RATIO = 16f / 9;
    /**
     * Last reported aspect ratio per video type. A type that has never been reported reads as 16/9
     * through getVideoRatio.
     */
    private SparseArray<Float> mVideoRatioCache = new SparseArray<Float>();
    private List<CameraStateListener> mCameraStateListeners = new CopyOnWriteArrayList<CallManager.CameraStateListener>();
    /**
     * Set only by OnCameraStateChanged, so it reads false until the native layer has reported a
     * camera state at least once.
     */
    private boolean mCameraAvailable = false;

    /**
     * Receivers of periodic statistics. They are called on the CallStatisticUpdateTask thread, not
     * through a Handler.
     */
    private List<CallStatisticUpdateListener> mCallStatisticLsnrs = new CopyOnWriteArrayList<CallStatisticUpdateListener>();
    /**
     * At most one poller exists. startCallStatisticUpdateTask creates it only when this is null,
     * and stopCallStatisticUpdateTask stops it and nulls it so the next call can start a fresh
     * one.
     */
    private CallStatisticUpdateTask mCallStatisticUpdateTask;
    /**
     * Latest statistic published by the poller. It is not cleared when a call ends, so after
     * hang-up it still holds the last call's figures.
     */
    private CallStatistic mCacheCallStatistic;
    private int mCachedSignalLevel = MAX_SIGNAL_LEVEL;
    /**
     * Visibility flags of three screens. Each setter stores its flag and pushes an OR of the flags
     * to the native layer as the application-foreground state.
     */
    private boolean mMainActivityForeground;
    private boolean mCallActivityForeground;
    private boolean mTalkStatisticsActivityForeground;

    /**
     * Far-end hold and far-end mute as last reported. simulateHold and simulateMuteByHim notify
     * listeners only when the value actually changes; mMuteByHim is reset to false when a call
     * fails or finishes.
     */
    private boolean mHoldByHim;
    private boolean mMuteByHim;

    /**
     * Android stream whose system volume setVolumn raises to its maximum before the app level is
     * applied natively.
     */
    private int mStreamType = AudioManager.STREAM_VOICE_CALL;
    /**
     * Public state read and written by callers outside this class; nothing in this class reads it.
     */
    public AtomicBoolean mIsCameraLastMute = new AtomicBoolean(false);
    /**
     * Local IP recorded at establishment, which OnCallFinish compares against the current IP. It
     * is cleared to an empty string once a change has been detected.
     */
    public String mIpAddress = "";
    /**
     * Public flag with no reader in this class; callers outside it decide what it means.
     */
    public boolean mSimulateNoSignal;
    /**
     * Guards mInviteItemMap in clearInviteRequestInfo, inviteContact, OnConfUserConnected and
     * OnConfInviteUserFailed. The two read-only summaries and the clears in the failure and finish
     * callbacks run without it.
     */
    private ReentrantLock mInviteMapLock = new ReentrantLock();
    /**
     * Invitations keyed by member number. An entry's state reads 0 while its request is pending, 1
     * once the member has joined and 2 once the invitation failed.
     */
    private HashMap<String, InviteItem> mInviteItemMap = new HashMap<String, InviteItem>();

    /**
     * App-level volume kept in the range 0..100 by setVolumn. It is read back from preferences at
     * construction, and setAudioMode and OnCallEstablish reapply it after mode changes and
     * connection.
     */
    private int mVolumn;
    private AudioManager mAudioManager;

    /**
     * Registers this single object as the receiver for every native event type. It runs once
     * because only getInstance constructs it.
     */
    private CallManager() {
        mAudioManager = (AudioManager) AppWrapper.getApp().getSystemService(Context.AUDIO_SERVICE);
        mVolumn = getVolumnPreference();

        TalkListenerManager.setCallEstablish(this);
        TalkListenerManager.setCallFinish(this);
        TalkListenerManager.setCallOutEventListener(this);
        TalkListenerManager.setIncomingCallListener(this);
        TalkListenerManager.setScreenShareEventListener(this);
        TalkListenerManager.setVideoSizeEventListener(this);
        TalkListenerManager.setCameraStateListener(this);
        TalkListenerManager.setRemoteHoldChangeListener(this);
        TalkListenerManager.setFarMuteListener(this);
        TalkListenerManager.setCallDataChangedListener(this);
        TalkListenerManager.setConfCallIDReplacedListener(this);
        TalkListenerManager.setAudioListener(this);
        TalkListenerManager.setStreamPackLostEventListener(this);
    }

    public int getState() {
        return mState;
    }

    /**
     * Class-level lock so that two threads racing on first use still build only one instance and
     * therefore register native listeners only once.
     */
    public static synchronized CallManager getInstance() {
        if (null == sInstance) {
            sInstance = new CallManager();
        }
        return sInstance;
    }

    /**
     * Busy means that a session object exists, whatever mState says. Sessions are created when a
     * call is placed or an incoming call arrives and nulled in OnCallFailed and OnCallFinish.
     */
    public boolean isBusy() {
        if (null != mCurrentCallSession) {
            return true;
        }
        return false;
    }

    /**
     * Reads the persisted level, defaulting to 50 (the middle of the 0..100 scale) on first run.
     */
    private int getVolumnPreference() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppWrapper.getApp());
        return settings.getInt(KEY_VOLUMN, 50);
    }

    /**
     * apply() writes asynchronously, so setVolumn does not block on disk I/O.
     */
    private void setVolumnPreference(int volumn) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppWrapper.getApp());
        prefs.edit().putInt(KEY_VOLUMN, volumn).apply();
    }

    /**
     * Summarises invitation progress as joined over total. For example, three invitations in
     * states 1, 2 and 0 give "1/3". It returns null when no invitations are tracked.
     */
    public String getInviteRequstInfo() {
        String status = null;
        if (mInviteItemMap.size() == 0) {
            status = null;
        } else {
            int successNum = 0;
            Iterator<Map.Entry<String, InviteItem>> iter = mInviteItemMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, InviteItem> entry = iter.next();
                InviteItem val = entry.getValue();
                // Only state 1 (joined) counts as a success; failed (2) and pending (0) entries
                // count only toward the total.
                if (val.state == 1) {
                    successNum++;
                }
            }
            status = successNum + "/" + mInviteItemMap.size();
        }
        return status;
    }

    /**
     * True only when at least one invitation exists and none is still pending (state 0). An empty
     * map yields false, so "over" never means "nothing was sent".
     */
    public boolean isInviteRequestOver() {
        boolean success = false;
        Iterator<Map.Entry<String, InviteItem>> iter = mInviteItemMap.entrySet().iterator();
        if (mInviteItemMap.size() > 0) {
            while (iter.hasNext()) {
                Map.Entry<String, InviteItem> entry = iter.next();
                InviteItem val = entry.getValue();
                // still requesting
                if (val.state == 0) {
                    return false;
                }
            }
            success = true;
        }
        return success;
    }

    /**
     * Held under the invite lock so the clear cannot interleave with inviteContact or the
     * conference callbacks that update entry states.
     */
    public void clearInviteRequestInfo() {
        mInviteMapLock.lock();
        try {
            mInviteItemMap.clear();
        } finally {
            mInviteMapLock.unlock();
        }
    }

    /**
     * Forwards the native echo-cancellation failure, with its mic mode, to every call listener
     * through postToMainThread.
     */
    @Override
    public void OnAudioEchocancFailed(final int micMode) {
        DebugLog.i(TAG, "OnAudioEchocancFailed " + micMode);

        postToMainThread(new Function() {

            @Override
            public void doSomething(CallListener lsnr) {
                lsnr.OnAudioEchocancFailed(micMode);
            }
        });
    }

    /**
     * Notifies listeners of stream loss and then schedules an automatic hang-up on the main
     * looper.
     */
    @Override
    public void OnStreamPackLost() {
        DebugLog.i(TAG, "OnStreamPackLost");

        postToMainThread(new Function() {

            @Override
            public void doSomething(CallListener lsnr) {
                lsnr.onStreamPackLost();
            }
        });

        // hang up 5 seconds after the stream is lost
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs five seconds later against whatever session is current at that moment. If
                // the call has already ended, hangUp finds no session and does nothing.
                CallManager.getInstance().hangUp();
            }
        }, 5000);
    }

    /**
     * Synchronized with unregister so the contains-then-add check cannot admit the same listener
     * twice.
     */
    public synchronized void registerCallStatisticListener(CallStatisticUpdateListener lsnr) {
        if (!mCallStatisticLsnrs.contains(lsnr)) {
            mCallStatisticLsnrs.add(lsnr);
        }
        DebugLog.i(TAG, "registerCallStatisticListener size " + mCallStatisticLsnrs.size());
    }

    public synchronized void unregisterCallStatisticListener(CallStatisticUpdateListener lsnr) {
        mCallStatisticLsnrs.remove(lsnr);
        DebugLog.i(TAG, "unregisterCallStatisticListener");
    }

    /**
     * Starts the poller only when none is running, so repeated OnCallEstablish events for the same
     * call do not spawn extra threads.
     */
    private synchronized void startCallStatisticUpdateTask() {
        if (null == mCallStatisticUpdateTask) {
            mCallStatisticUpdateTask = new CallStatisticUpdateTask();
            mCallStatisticUpdateTask.start();
        }
    }

    /**
     * Stops and forgets the poller. It is a no-op when none is running, which lets both
     * OnCallFailed and OnCallFinish call it unconditionally.
     */
    private synchronized void stopCallStatisticUpdateTask() {
        if (null != mCallStatisticUpdateTask) {
            mCallStatisticUpdateTask.stop();
            mCallStatisticUpdateTask = null;
        }
    }

    /**
     * Upper bound of the app volume scale that setVolumn clamps to.
     */
    public int getMaxVolumn() {
        return 100;
    }

    /**
     * 获取当前音量
     */
    public int getVolumn() {
        return mVolumn;
    }

    /**
     * Clamps the level to 0..100, for example -5 becomes 0 and 130 becomes 100. It persists the
     * level, raises the system stream to its own maximum, and passes the clamped app level to the
     * native engine, so audible loudness is controlled by the native value rather than by the
     * Android stream index.
     */
    public void setVolumn(int volumn) {
        DebugLog.i(TAG, "setVolumn " + volumn);
        PerformanceTrack.startTrack("setVolumn");
        if (volumn < 0) {
            volumn = 0;
        }
        if (volumn > 100) {
            volumn = 100;
        }
        mVolumn = volumn;
        setVolumnPreference(mVolumn);
        mAudioManager.setStreamVolume(mStreamType, mAudioManager.getStreamMaxVolume(mStreamType), 0);
        LogicInterface.setVolumn(volumn);
        PerformanceTrack.endTrackWithWarning("setVolumn");
    }

    /**
     * Refreshes the session first so the id is current, then converts native TalkStatistics into a
     * CallStatistic. It returns null when there is no session or the native layer has no
     * statistics.
     */
    private CallStatistic getCallStatistic() {
        PerformanceTrack.startTrack("getCallStatistic");
        CallSession session = updateSession();
        if (null == session) {
            PerformanceTrack.endTrackWithWarning("getCallStatistic");
            return null;
        }
        TalkStatistics statistics = LogicInterface.getCallStatistics(session.getId());
        if (null == statistics) {
            PerformanceTrack.endTrackWithWarning("getCallStatistic");
            return null;
        }
        CallStatistic callStatistic = new CallStatistic();
        callStatistic.convertCallStatistic(statistics);
        PerformanceTrack.endTrackWithWarning("getCallStatistic");
        return callStatistic;
    }

    /**
     * SparseArray lookup with default, so an unreported type returns 16/9 (about 1.778).
     */
    public float getVideoRatio(int videoType) {
        return mVideoRatioCache.get(videoType, DEFAULT_VIDEO_RATIO);
    }

    public int getCachedSignalLevel() {
        return mCachedSignalLevel;
    }

    public CallStatistic getCachedCallStatistic() {
        return mCacheCallStatistic;
    }

    public CallSession getCacheSession() {
        return mCurrentCallSession;
    }

    /**
     * Synchronized so that concurrent refreshes from the UI, the poller thread and native
     * callbacks do not overwrite the session fields in an interleaved way. The video flags are
     * overwritten from native data because the last argument is true.
     */
    public synchronized CallSession updateSession() {
        if (null == mCurrentCallSession)
            return null;

        PerformanceTrack.startTrack("updateSession");
        // When the native layer returns null, the cached session is returned unchanged and only an
        // error is logged.
        TalkData nativeData = LogicInterface.getCallData(mCurrentCallSession.getId());
        if (null != nativeData) {
            convertCall(nativeData, mCurrentCallSession, true);
        } else {
            DebugLog.e(TAG, "updateSession nativeData is null!");
        }
        PerformanceTrack.endTrackWithWarning("updateSession");
        return mCurrentCallSession;
    }

    /**
     * Builds a fresh SessionUpdateInfo carrying the remote display name and user name of the
     * current session's native data. The fields stay at their defaults when native data is
     * missing, and the result is null only when there is no session.
     */
    public SessionUpdateInfo getUpdateInfo(int callId){
        if (null == mCurrentCallSession)
            return null;

        SessionUpdateInfo updateInfo = new SessionUpdateInfo();
        PerformanceTrack.startTrack("getUpdateInfo");
        TalkData nativeData = LogicInterface.getCallData(mCurrentCallSession.getId());
        PerformanceTrack.endTrack("getUpdateInfo");
        if (null != nativeData) {
            updateInfo.name = nativeData.m_strRemoteDisplayName;
            updateInfo.number = nativeData.m_strRemoteUserName;
        }
        return updateInfo;
    }

    private int mLastErrorCode;
    private int mLastExtraCode;

    /**
     * Error and extra codes from the most recent OnCallFailed. OnCallFinish does not change them.
     */
    public int getmLastErrorCode() {
        return mLastErrorCode;
    }

    public int getmLastExtraCode() {
        return mLastExtraCode;
    }

    /**
     * 发起呼叫，同时设置当前呼叫信息
     */
    public int call(CallParams params) {
        // Returns 0 for null params, when busy, or for an unsupported recall protocol; -1 when
        // joining a meeting is rejected; otherwise the id from the native layer. A session is
        // created only for positive ids, except in the join-meeting branch, which creates one
        // after any successful response.
        if (null == params) {
            return 0;
        }

        DebugLog.e(TAG, "makecall :" + params.getLog());

        // Only one call may exist, so a second placement while a session is present is refused
        // before any native request.
        if (isBusy()) {
            DebugLog.e(TAG, "call while busy");
            return 0;
        }
        int callId = 0;
        // Creating a meeting sends every member's serial number as an invitee and records one
        // invite entry per member. A null member list creates a meeting with no invitations.
        if (params.getCallType() == CallParams.CALL_TYPE_CREATE_MEETING) {
            List<InviteItem> inviteItemList = new ArrayList<InviteItem>();
            String[] invitationList = null;
            if (null == params.getMemberList()) {
                invitationList = new String[0];
            } else {
                invitationList = new String[params.getMemberList().size()];
                for (int i = 0; i < params.getMemberList().size(); i++) {
                    // Each member's serial number is both the invitee and the invite-map key.
                    Contact contact = params.getMemberList().get(i);
                    invitationList[i] = contact.getSerialNumber();

                    InviteItem inviteItem = new InviteItem();
                    inviteItem.number = contact.getSerialNumber();
                    inviteItemList.add(inviteItem);
                }
            }
            // The invite entries are added to the map only when this id is positive, so a rejected
            // creation leaves no pending invitations behind.
            callId = YmsConferenceManager.getInstance().createConference(invitationList, params.isVideoCall());

            if (callId > 0) {
                mCurrentCallSession = new CallSession();
                mCurrentCallSession.isIncoming = false;
                mCurrentCallSession.mId = callId;
                mCurrentCallSession.isVideoTalking = params.isVideoCall();
                mCurrentCallSession.isAudioTalking = !params.isVideoCall();
                inviteContact(inviteItemList);
            }
        } else if (params.getCallType() == CallParams.CALL_TYPE_JOIN_MEETING) {
            // Joins through LogicManager with an empty extra list; success is recognised only by
            // the exact result type string checked below.
            JoinInConferenceResponse joinInConferenceResponse = LogicManager.joinInMeeting(params.getNumber(),
                    params.getMeetingId(), params.getUri(), params.getSubject(),
                    params.isVideoCall(), new ArrayList<>());
            if (joinInConferenceResponse == null || joinInConferenceResponse.getResult() == null
                    || !("resultType::SUCCESS".equals(joinInConferenceResponse.getResult().getType()))) {
                return -1;
            }
            // The call id comes from the response body, and the session is built without checking
            // that the id is positive.
            callId = joinInConferenceResponse.getBody().getICallId();

            mCurrentCallSession = new CallSession();
            mCurrentCallSession.isIncoming = false;
            mCurrentCallSession.mId = callId;
            mCurrentCallSession.isVideoTalking = params.isVideoCall();
            mCurrentCallSession.isAudioTalking = !params.isVideoCall();
        } else if (params.getCallType() == CallParams.CALL_TYPE_JOIN_MEETING_BY_ID) {
            // Joining by conference id sets only the id and direction on the new session. The
            // video flags stay at their defaults until a later refresh copies them from native
            // data.
            callId = YmsConferenceManager.getInstance().joinConfByConfID(params.getNumber(), params.getPassword(),
                    params.getNickName(), params.getServer(), params.isOpenCamera(), params.isOpenMic(),
                    params.getServerType());
            if (callId > 0) {
                mCurrentCallSession = new CallSession();
                mCurrentCallSession.isIncoming = false;
                mCurrentCallSession.mId = callId;
            }
        } else {
            // Plain calls and redials. A fresh call goes through makeCall; a recall made by this
            // device redials; a recall of someone else's call picks H.323 or SIP redial by the
            // protocol in params.
            PerformanceTrack.startTrack("makeCall");
            // A non-recall passes the call type through to makeCall unchanged.
            if (!params.isRecall()) {
                callId = LogicInterface.makeCall(params.getCallType(), params.isVideoCall(), params.getNumber());
            } else {
                if (params.isMakeByMe()) {
                    callId = LogicInterface.redial(params.isVideoCall(), params.getNumber());
                } else {
                    // H.323 redial needs a server string, so a null server is replaced with an
                    // empty one before the native call. SIP redial uses the account id instead.
                    switch (params.getProtocol()) {
                        case CallParams.PROTOCOL_H323:
                            if (params.getServer() == null) {
                                params.setServer("");
                            }
                            callId = LogicInterface.h323Redial(params.isVideoCall(), params.getNumber(),
                                    params.getServer());
                            break;
                        case CallParams.PROTOCOL_SIP:
                            callId = LogicInterface.sipRedial(params.isVideoCall(), params.getAccountId(),
                                    params.getNumber());
                            break;
                        default:
                            DebugLog.e(TAG, "CallParams Error :" + params.getLog());
                            return 0;
                    }
                }
            }
            PerformanceTrack.endTrackWithWarning("makeCall");
            if (callId > 0) {
                mCurrentCallSession = new CallSession();
                mCurrentCallSession.isIncoming = false;
                mCurrentCallSession.mId = callId;
                mCurrentCallSession.isVideoTalking = params.isVideoCall();
                mCurrentCallSession.isAudioTalking = !params.isVideoCall();
            }
        }
        // Callers distinguish outcomes by sign: positive means a session was created, 0 means
        // nothing was attempted or supported, and -1 means a meeting join was rejected.
        return callId;
    }

    /**
     * 页面初始化后，再开始设置视频
     */
    public void setLocalVideoView(SurfaceView local) {
        // Hands the surface and its view id to the native layout for local video. The view must
        // already exist, since its id is read before the native call.
        DebugLog.i(TAG, "setLocalVideoView " + local.getId() + " " + local);
        PerformanceTrack.startTrack("setLocalVideoView");
        LogicInterface.setLayout(TYPE_LOCAL, local.getId(), local);
        PerformanceTrack.endTrackWithWarning("setLocalVideoView");
    }

    public void setRemoteVideoView(SurfaceView remote) {
        DebugLog.i(TAG, "setRemoteVideoView " + remote.getId() + " " + remote);
        PerformanceTrack.startTrack("setRemoteVideoView");
        LogicInterface.setLayout(TYPE_REMOTE, remote.getId(), remote);
        PerformanceTrack.endTrackWithWarning("setRemoteVideoView");
    }

    public void setScreenShareView(SurfaceView screenShare) {
        DebugLog.i(TAG, "setScreenShareView " + screenShare.getId() + " " + screenShare);
        PerformanceTrack.startTrack("setScreenShareView");
        LogicInterface.setLayout(TYPE_SHARE, screenShare.getId(), screenShare);
        PerformanceTrack.endTrackWithWarning("setScreenShareView");
    }

    /**
     * Runs the mute or unmute on a background AsyncTask because updateSession and the native calls
     * can block. Camera-state listeners are then told the outcome on the main thread.
     */
    public void setLocalVideoEnabled(final boolean enable) {
        // A missing session makes doInBackground return false, which listeners receive as
        // onCompleteLocalVideoEnable(false).
        AsyncTask<Object, Object, Boolean> task = new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected Boolean doInBackground(Object[] params) {
                CallSession session = updateSession();
                if (null == session) {
                    DebugLog.e(TAG, "setLocalVideoEnabled session null!");
                    return false;
                }
                DebugLog.i(TAG, "setLocalVideoEnabled " + enable + " id:" + session.getId());
                PerformanceTrack.startTrack("setLocalVideoEnabled");
                // Unmuting also re-reads device orientation so the restarted capture uses the
                // current rotation.
                if (enable) {
                    LogicInterface.unMuteVideo(session.getId());
                    LogicInterface.UpdateCapturedOrientationAuto();
                } else {
                    LogicInterface.muteVideo(session.getId());
                }
                PerformanceTrack.endTrackWithWarning("setLocalVideoEnabled");
                return true;
            }

            @Override
            protected void onPostExecute(Boolean o) {
                super.onPostExecute(o);
                for (CameraStateListener lsnr : mCameraStateListeners) {
                    lsnr.onCompleteLocalVideoEnable(o);
                }
                return;
            }
        };
        task.execute();
    }

    /**
     * Synchronous variant that addresses native call id 0 instead of the current session id and
     * notifies no listeners.
     */
    public void setLocalVideoEnabled2(boolean enable) {
        DebugLog.i(TAG, "setLocalVideoEnabled2 " + enable);
        PerformanceTrack.startTrack("setLocalVideoEnabled2");
        if (enable) {
            LogicInterface.unMuteVideo(0);
            LogicInterface.UpdateCapturedOrientationAuto();
        } else {
            LogicInterface.muteVideo(0);
        }
        PerformanceTrack.endTrackWithWarning("setLocalVideoEnabled2");
    }

    /**
     * Pushes the OR of this flag and the call-screen flag to the native layer.
     */
    public void setMainActivityForeground(boolean foreground) {
        DebugLog.e(TAG, "MainActivityForeground:" + foreground);

        mMainActivityForeground = foreground;
        setApplicationForeground(mMainActivityForeground || mCallActivityForeground);
    }

    public void setCallActivityForeground(boolean foreground) {
        DebugLog.e(TAG, "CallActivityForeground:" + foreground);

        mCallActivityForeground = foreground;
        setApplicationForeground(mMainActivityForeground || mCallActivityForeground
                || mTalkStatisticsActivityForeground);
    }

    public void setTalkStatisticsActivityForeground(boolean foreground) {
        DebugLog.e(TAG, "TalkStatisticsActivityForeground:" + foreground);

        mTalkStatisticsActivityForeground = foreground;
        setApplicationForeground(mMainActivityForeground || mCallActivityForeground
                || mTalkStatisticsActivityForeground);
    }

    /**
     * Ignored until native initialisation has finished, so the screen-visibility setters can run
     * safely before the engine is up.
     */
    public void setApplicationForeground(boolean foreground) {
        if (NativeInit.isInited()) {
            DebugLog.i(TAG, "setApplicationForeground " + foreground);
            LogicInterface.setApplicationForeground(foreground);
        }
    }

    /**
     * Like the other native-gated helpers here, this only logs when the engine is not initialised.
     */
    public void enableVideoEngine(boolean enabled) {
        PerformanceTrack.startTrack("enableVideoEngine");
        if (NativeInit.isInited()) {
            LogicInterface.videoEngineStatus(enabled);
        } else {
            DebugLog.e(TAG, "enableVideoEngine when native is not inited!");
        }
        PerformanceTrack.endTrackWithWarning("enableVideoEngine");
    }

    public void updateCameraOrientation() {
        PerformanceTrack.startTrack("updateCameraOrientation");
        if (NativeInit.isInited()) {
            LogicInterface.UpdateCapturedOrientationAuto();
        } else {
            DebugLog.e(TAG, "updateCameraOrientation when native is not inited!");
        }
        PerformanceTrack.endTrackWithWarning("updateCameraOrientation");
    }

    /**
     * Sets an explicit orientation value, where the no-argument overload lets the native layer
     * detect it.
     */
    public void updateCameraOrientation(int iOrientation) {
        PerformanceTrack.startTrack("updateCameraOrientation2");
        if (NativeInit.isInited()) {
            LogicInterface.UpdateCapturedOrientation(iOrientation);
            DebugLog.i(TAG, "updateCameraOrientation2 " + iOrientation);
        } else {
            DebugLog.e(TAG, "updateCameraOrientation2 when native is not inited!");
        }
        PerformanceTrack.endTrackWithWarning("updateCameraOrientation2");
    }

    /**
     * Asks LogicManager to turn the current call into a conference with the given user ids. It
     * returns false without a request when there is no session, otherwise whether the response
     * reports success.
     */
    public boolean upgradeTalkToConference(ArrayList<String> userIdList, boolean isVideo) {
        CallSession cs = getCacheSession();
        if (cs == null) {
            DebugLog.e(TAG, "upgradeToConf CallSession is null");
            return false;
        }
        DebugLog.e(TAG, "upgradeToConf");
        UpgradeToConfResponse upgradeToConfResponse = LogicManager.upgradeToConf(cs.getId(), isVideo, userIdList);
        return ModelUtil.isSuccess(upgradeToConfResponse);
    }

    /**
     * Answers false both when the camera is in any state other than CAMERA_STATE_MUTE and when
     * native is not initialised.
     */
    public boolean getCameraMuteState() {
        if (NativeInit.isInited()) {
            int state = LogicInterface.getCameraState();
            DebugLog.i(TAG, "getCameraMuteState " + state);
            return state == CallManager.CAMERA_STATE_MUTE;
        } else {
            DebugLog.e(TAG, "getCameraMuteState when native is not inited!");
            return false;
        }
    }

    /**
     * Resets the native camera and then re-applies auto orientation so the reopened capture is not
     * rotated wrongly.
     */
    public void resetCamera() {
        DebugLog.i(TAG, "resetCamera");
        PerformanceTrack.startTrack("resetCamera");
        LogicInterface.resetCamera();
        updateCameraOrientation();
        PerformanceTrack.endTrackWithWarning("resetCamera");
    }

    public void notifyNetworkChanged() {
        if (NativeInit.isInited()) {
            DebugLog.i(TAG, "notifyNetworkChanged");
            PerformanceTrack.startTrack("notifyNetworkChanged");
            LogicInterface.notifyNetworkChanged();
            PerformanceTrack.endTrackWithWarning("notifyNetworkChanged");
        }
    }

    /**
     * Toggles between front (1) and back (0) based on mCurrentCameraId, for example from front it
     * requests switchCamera(0).
     */
    public void switchCamera() {
        switchCamera(mCurrentCameraId == CAMERA_FACING_FRONT ? CAMERA_FACING_BACK : CAMERA_FACING_FRONT);
    }

    /**
     * With no cameras it resets the camera and returns. With exactly one it switches to that
     * device whatever was asked. Otherwise it maps the requested facing to the native type and
     * switches to the first device of that type.
     */
    public void switchCamera(int cameraId) {
        PerformanceTrack.startTrack("switchCamera");
        int type = 0;
        cameraDevice[] cameras = LogicInterface.getCameraList();
        // A null or empty camera list triggers a native camera reset instead of a switch.
        if (cameras == null || cameras.length == 0) {
            DebugLog.e(TAG, "cameras == null || cameras.length == 0");
            PerformanceTrack.endTrackWithWarning("switchCamera");
            LogicInterface.resetCamera();
            return;
        }

        // One camera means there is nothing to choose, so mCurrentCameraId is left unchanged.
        if (cameras.length == 1) {
            LogicInterface.switchCamera(cameras[0].m_strName);
            LogicInterface.UpdateCapturedOrientationAuto();
            PerformanceTrack.endTrackWithWarning("switchCamera");
            return;
        }

        DebugLog.i(TAG, "switchCamera " + cameraId);
        // native camera type: 1 front, 0 back
        switch (cameraId) {
            // The native types happen to equal the facing constants; an unknown id falls back to
            // front (1) after logging.
            case CAMERA_FACING_FRONT:
                type = 1;
                break;
            case CAMERA_FACING_BACK:
                type = 0;
                break;
            default:
                type = 1;
                DebugLog.e(TAG, "switchCamera error id " + cameraId);
                break;
        }

        // Only the first matching device is used. When no device has the type, nothing is switched
        // and mCurrentCameraId stays as it was.
        for (cameraDevice camera : cameras) {
            if (camera.m_iType == type) {
                DebugLog.i(TAG, "native switch camera to " + camera.m_strName);
                LogicInterface.switchCamera(camera.m_strName);
                LogicInterface.UpdateCapturedOrientationAuto();
                mCurrentCameraId = cameraId;
                break;
            }
        }
        PerformanceTrack.endTrackWithWarning("switchCamera");
    }

    /**
     * Returns 0 for both a null and an empty native camera list.
     */
    public int getCameraCount() {
        PerformanceTrack.startTrack("getCameraCount");
        cameraDevice[] cameras = LogicInterface.getCameraList();
        if (cameras == null || cameras.length == 0) {
            DebugLog.e(TAG, "cameras == null || cameras.length == 0");
            PerformanceTrack.endTrackWithWarning("getCameraCount");
            return 0;
        }

        PerformanceTrack.endTrackWithWarning("getCameraCount");
        return cameras.length;
    }

    /**
     * Far-end hold state set through simulateHold, which OnRemoteHoldChanged calls.
     */
    public boolean isHoldByHim() {
        return mHoldByHim;
    }

    /**
     * Notifies listeners only on change. Unlike the other notifiers it calls them directly on the
     * current thread, bypassing any registered Handler.
     */
    public void simulateHold(boolean hold) {
        if (mHoldByHim != hold) {
            mHoldByHim = hold;
            for (CallListener lsnr : mLsnrs) {
                lsnr.onHold(hold);
            }
        }
    }

    public boolean isMuteByHim() {
        return mMuteByHim;
    }

    /**
     * Change-only update of the far-end mute flag, delivered through postToMainThread.
     */
    public void simulateMuteByHim(final boolean mute) {
        if (mMuteByHim != mute) {
            mMuteByHim = mute;
            postToMainThread(new Function() {

                @Override
                public void doSomething(CallListener lsnr) {
                    lsnr.onMuteByHim(mute);
                }
            });
        }
    }

    /**
     * True between OnScreenShareReceived and OnScreenShareStop. It is forced to false when a call
     * fails or finishes.
     */
    public boolean hasScreenShare() {
        return mScreenShare.get();
    }

    /**
     * Change-only update. Listeners read the atomic value at delivery time, so a Handler-posted
     * callback reports the value current when it runs.
     */
    public void simulateScreenShare(boolean share) {
        if (share != mScreenShare.get()) {
            mScreenShare.set(share);
            postToMainThread(new Function() {

                @Override
                public void doSomething(CallListener lsnr) {
                    lsnr.onScreenShare(mScreenShare.get());
                }
            });
        }
    }

    /**
     * 5 is the value OnIncomingCall sets.
     */
    public boolean isIncoming() {
        return mState == 5;
    }

    public boolean isTalking() {
        return mState == 3;
    }

    public boolean isVideo() {
        return null != mCurrentCallSession ? mCurrentCallSession.isVideoTalking : false;
    }

    public boolean isVideoIncoming() {
        if (null != mCurrentCallSession) {
            DebugLog.e(TAG, "isVideoIncoming " + mCurrentCallSession.supportVideo);
            return mCurrentCallSession.supportVideo;
        }
        return false;
    }

    public boolean isMeeting() {
        return null != mCurrentCallSession ? mCurrentCallSession.isMeeting() : false;
    }

    public boolean isLecture() {
        return null != mCurrentCallSession ? mCurrentCallSession.isLecture() : false;
    }

    public int getMeetingMemberCount() {
        String[] ms = YMSConferenceAPI.getMemberList(mCurrentCallSession.getId());
        return ms == null ? 0 : ms.length;
    }

    public int getMeetingRole() {
        return null != mCurrentCallSession && null != mCurrentCallSession.getMeetingInfo()
                && null != mCurrentCallSession.getMeetingInfo().mMe ? mCurrentCallSession.getMeetingInfo().mMe.mRole
                : 0;
    }

    public boolean isDemonstrator() {
        return null != mCurrentCallSession ? mCurrentCallSession.isDemonstrator() : false;
    }

    public boolean isPresenter() {
        return null != mCurrentCallSession ? mCurrentCallSession.isPresenter() : false;
    }

    public boolean isAttendee() {
        return null != mCurrentCallSession ? mCurrentCallSession.isAttendee() : false;
    }

    public boolean isMeetCreator() {
        return null != mCurrentCallSession ? mCurrentCallSession.isMeetingCreator() : false;
    }

    /**
     * 1 and 2 are the values OnConnecting and OnRingBack set, so a placed call counts as outgoing
     * from connecting through ring-back.
     */
    public boolean isOutgoing() {
        return mState == 1 || mState == 2;
    }

    /**
     * Asks the native layer to answer the current session. It returns whether a session existed,
     * not whether the answer succeeded.
     */
    public boolean answer() {
        if (null != mCurrentCallSession) {
            int callId = mCurrentCallSession.getId();
            DebugLog.i(TAG, "answer " + callId);
            PerformanceTrack.startTrack("answer");
            LogicInterface.answer(callId);
            PerformanceTrack.endTrackWithWarning("answer");
            return true;
        }
        return false;
    }

    /**
     * Refuses a different call id through LogicManager; OnIncomingCall uses it to turn away a
     * second call while one is active.
     */
    public boolean refuseSecondIncomingCall(int callId) {
        if (null != mCurrentCallSession) {
            DebugLog.i(TAG, "refuseSecondIncomingCall " + callId);
            PerformanceTrack.startTrack("refuseSecondIncomingCall");
            LogicManager.refuseIncomingCall(callId);
            PerformanceTrack.endTrackWithWarning("refuseSecondIncomingCall");
        }
        return false;
    }

    /**
     * Refuses the current session's call through the native layer when a session exists.
     */
    public boolean refuse() {
        if (null != mCurrentCallSession) {
            int callId = mCurrentCallSession.getId();
            DebugLog.i(TAG, "refuse " + callId);
            PerformanceTrack.startTrack("refuse");
            LogicInterface.refuseCall(callId);
            PerformanceTrack.endTrackWithWarning("refuse");
        }
        return false;
    }

    /**
     * Answers the current channel call through LogicManager with false as the second argument and
     * returns whether the response reports success; without a session it returns false.
     */
    public boolean audioPickup() {
        CallSession cs = getCacheSession();
        if (cs == null) {
            DebugLog.e(TAG, "answerChannelCall CallSession is null");
            return false;
        }
        AnswerChannelCallResponse response = LogicManager.answerChannelCall(cs.getId(), false);
        return ModelUtil.isSuccess(response);
    }

    /**
     * Reads the id outside the lock so the native hangup can still use it if a callback nulls the
     * session meanwhile.
     */
    public void hangUp() {
        if (null != mCurrentCallSession) {
            int callId = mCurrentCallSession.getId();
            DebugLog.i(TAG, "hangUp " + callId);
            PerformanceTrack.startTrack("hangUp");
            // Rechecked under the lock because OnCallFailed or OnCallFinish may have cleared the
            // session since the first check.
            synchronized (this) {
                if (null != mCurrentCallSession)
                    mCurrentCallSession.hangupByMe = true;
            }
            LogicInterface.hangup(callId);
            PerformanceTrack.endTrackWithWarning("hangUp");
        }
    }

    /**
     * Refreshes the session before muting so the native call id is current, for example after a
     * conference call-id replacement.
     */
    public void mute() {
        CallSession session = updateSession();
        if (null == session) {
            DebugLog.e(TAG, "mute failed:session == null");
            return;
        }
        PerformanceTrack.startTrack("mute");
        DebugLog.i(TAG, "mute " + session.getId());
        LogicInterface.mute(session.getId());
        PerformanceTrack.endTrackWithWarning("mute");
    }

    public void unMute() {
        CallSession session = updateSession();
        if (null == session) {
            DebugLog.e(TAG, "unMute failed:session == null");
            return;
        }
        PerformanceTrack.startTrack("unMute");
        DebugLog.i(TAG, "unMute " + session.getId());
        LogicInterface.unMute(session.getId());
        PerformanceTrack.endTrackWithWarning("unMute");
    }

    /**
     * Wakes the native thread only while idle, meaning no state among 1, 2, 3 or 5, so an active
     * call is never disturbed.
     */
    public void wakeup() {
        if (NativeInit.isInited()) {
            if (!CallManager.getInstance().isTalking() && !CallManager.getInstance().isIncoming() && !CallManager
                    .getInstance().isOutgoing()) {
                PerformanceTrack.startTrack("wakeup");
                LogicInterface.wakeUpThread();
                PerformanceTrack.endTrackWithWarning("wakeup");
            }
        } else {
            DebugLog.e(TAG, "wakeup Native is not Init");
        }
    }

    /**
     * Re-applies the stored app volume right after the mode change because switching output can
     * alter native volume.
     */
    public void setAudioMode(int mode) {
        PerformanceTrack.startTrack("setAudioMode");
        DebugLog.i(TAG, "setAudioMode " + mode);
        LogicInterface.setAudioMode(mode);
        LogicInterface.setVolumn(mVolumn);
        PerformanceTrack.endTrackWithWarning("setAudioMode");
    }

    /**
     * Only the first character of key is sent, and optionally played locally, so key must be
     * non-empty.
     */
    public void sendDTMF(String key, boolean playDtmfSound) {
        CallSession session = updateSession();
        if (null == session) {
            DebugLog.e(TAG, "sendDTMF failed:session == null");
            return;
        }
        DebugLog.i(TAG, "sendDTMF " + session.getId() + " key:" + key);
        PerformanceTrack.startTrack("sendDTMF");
        LogicInterface.sendDTMF(session.getId(), key.charAt(0));
        if (playDtmfSound) {
            LogicInterface.playDTMF(key.charAt(0));
        }
        PerformanceTrack.endTrackWithWarning("sendDTMF");
    }

    /**
     * Sends a request to speak for the current session through the conference API; it does nothing
     * without a session.
     */
    public void requestSpeak() {
        if (null != mCurrentCallSession) {
            DebugLog.i(TAG, "requestSpeak");
            PerformanceTrack.startTrack("requestSpeak");
            YMSConferenceAPI.requestSpeak(mCurrentCallSession.getId());
            PerformanceTrack.endTrackWithWarning("requestSpeak");
        }
    }

    public void cancelRequestSpeak() {
        if (null != mCurrentCallSession) {
            DebugLog.i(TAG, "cancelRequestSpeak");
            PerformanceTrack.startTrack("cancelRequestSpeak");
            YMSConferenceAPI.cancelRequestSpeak(mCurrentCallSession.getId());
            PerformanceTrack.endTrackWithWarning("cancelRequestSpeak");
        }
    }

    /**
     * True only for an attendee whose own member record shows a pending request to speak.
     */
    public boolean isHandsUp() {
        if (mCurrentCallSession != null && isAttendee()) {
            if (mCurrentCallSession.getMeetingInfo().mMe != null) {
                return mCurrentCallSession.getMeetingInfo().mMe.mRequestSpeak;
            }
        }
        return false;
    }

    /**
     * Reports whether the server has muted this attendee. The log line prints the request-to-speak
     * flag, not the muted flag.
     */
    public boolean isMuteByServer() {
        boolean muteByServer = false;
        if (null != mCurrentCallSession && isAttendee()) {
            if (mCurrentCallSession.getMeetingInfo().mMe != null) {
                DebugLog.i(TAG, "isHandsUp : " + mCurrentCallSession.getMeetingInfo().mMe.mRequestSpeak);
                muteByServer = mCurrentCallSession.getMeetingInfo().mMe.mMuteByServer;
            }
        }
        return muteByServer;
    }

    /**
     * Reads the own-member audio-mute flag of the meeting for any role, returning false when the
     * session, meeting info or own member is missing.
     */
    public boolean isMuteInMeeting() {
        boolean micMute = false;
        if (null != mCurrentCallSession) {
            final MeetingSession meetingInfo = mCurrentCallSession.getMeetingInfo();
            if (meetingInfo != null) {
                if (meetingInfo.mMe != null) {
                    DebugLog.i(TAG, "isHandsUp : " + mCurrentCallSession.getMeetingInfo().mMe.mRequestSpeak);
                    micMute = meetingInfo.mMe.mAudioMute;
                }
            }
        }
        return micMute;
    }

    public void enableNoiseBlock(boolean enable) {
        PerformanceTrack.startTrack("enableNoiseBlock");
        LogicInterface.setNoiseBlock(enable);
        PerformanceTrack.endTrackWithWarning("enableNoiseBlock");
    }

    /**
     * Builds a ConfUserData from the own member's audio id, id and uri and asks the conference API
     * to disable or enable speaking for that user in the current call.
     */
    public void disableMemberSpeak(boolean disable) {
        PerformanceTrack.startTrack("disableMemberSpeak");
        if (mCurrentCallSession == null) {
            DebugLog.e(TAG, "disableMemberSpeak call session is null");
            return;
        }
        if (mCurrentCallSession.getMeetingInfo() == null || mCurrentCallSession.getMeetingInfo().mMe == null) {
            DebugLog.e(TAG, "disableMemberSpeak meetingInfo is null");
            return;
        }
        // Only these three identity fields are filled; the rest of ConfUserData keeps its
        // defaults.
        ConfUserData userData = new ConfUserData();
        userData.m_nAudioId = mCurrentCallSession.getMeetingInfo().mMe.mAudioId;
        userData.m_strId = mCurrentCallSession.getMeetingInfo().mMe.mId;
        userData.m_strUri = mCurrentCallSession.getMeetingInfo().mMe.mUri;
        YMSConferenceAPI.disableMemberSpeak(mCurrentCallSession.getId(), userData, disable);
        PerformanceTrack.endTrackWithWarning("disableMemberSpeak");
    }

    /**
     * Adds entries under the invite lock. A repeated number replaces the earlier entry, so each
     * member has at most one tracked invitation.
     */
    public void inviteContact(List<InviteItem> invitationList) {
        mInviteMapLock.lock();
        try {
            for (InviteItem item : invitationList) {
                mInviteItemMap.put(item.number, item);
            }
        } finally {
            mInviteMapLock.unlock();
        }
    }

    /**
     * Registers without a Handler, so this listener is invoked on whatever thread raises each
     * event.
     */
    public synchronized void registerCallListener(CallListener lsnr) {
        if (!mLsnrs.contains(lsnr)) {
            mLsnrs.add(lsnr);
        }
    }

    /**
     * A non-null handler makes postToMainThread post this listener's events to it. Re-registering
     * an existing listener changes nothing, including its handler.
     */
    public synchronized void registerCallListener(CallListener lsnr, Handler handler) {
        if (!mLsnrs.contains(lsnr)) {
            mLsnrs.add(lsnr);
            if (handler != null) {
                mHandlerMap.put(lsnr, handler);
            }
        }
        DebugLog.i(TAG, "registerCallListener size " + mLsnrs.size());
    }

    /**
     * Removes both the listener and its handler so no stale Handler entry remains.
     */
    public synchronized void unregisterCallListener(CallListener lsnr) {
        mLsnrs.remove(lsnr);
        mHandlerMap.remove(lsnr);
    }

    /**
     * Marks the call as talking, refreshes session and meeting data, starts statistics polling and
     * tells listeners the call is established.
     */
    @Override
    public void OnCallEstablish(TalkData data) {
        try {
            PerformanceTrack.startTrack("OnCallEstablish");
            DebugLog.i(TAG, "OnCallEstablish " + data.m_strRemoteDisplayName);

            mIpAddress = JavaInterface.getInstance().getIp();
            // The establish time is stamped only for a new call id or on the first transition into
            // state 3, so repeated establish events for the same call keep the original time.
            if (mCurrentCallSession.getId() != data.m_iCallID || mState != 3)
                mCurrentCallSession.establishTimeMills = System.currentTimeMillis();
            mState = 3;
            // Snapshot taken before the refresh so notifyMeetingInfoChanger can compare old and
            // new lecturer and role.
            final MeetingSession ms = mCurrentCallSession.getMeetingInfo();
            convertCall(data, mCurrentCallSession, true);
            mCurrentCallSession.updateMeetingSession();
            if (isMeeting()) {
                // Meeting calls also refresh conference-wide data held by YmsConferenceManager.
                YmsConferenceManager.getInstance().updateConfGlobal();
            }
            notifyMeetingInfoChanger(mCurrentCallSession, ms);
            // Signal is presumed full until the poller's second sample, because the first sample
            // is discarded.
            mCachedSignalLevel = MAX_SIGNAL_LEVEL;
            startCallStatisticUpdateTask();
            // Re-applies the stored volume so the newly connected audio path uses the user's
            // level.
            setVolumn(mVolumn);
            // Captured in a final local so posted callbacks see this session even if
            // mCurrentCallSession changes before they run.
            final CallSession lastSession = mCurrentCallSession;
            postToMainThread(new Function() {

                @Override
                public void doSomething(CallListener lsnr) {
                    lsnr.onCallEstablished(lastSession);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.e(TAG, "exception:OnCallEstablish " + ex.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnCallEstablish");
    }

    /**
     * Tears down call-wide state, records the codes, reports the failure and clears the session.
     * An exception anywhere inside is caught and logged.
     */
    @Override
    public void OnCallFailed(final int callId, final int errorCode, final int extraCode, final int protocal) {
        try {
            PerformanceTrack.startTrack("OnCallFailed");
            DebugLog.i(TAG,
                    "OnCallFailed " + errorCode + " exCode:" + extraCode + " protocal:" + protocal + " callid:"
                            + callId);
            // Statistics, Bluetooth SCO, state, codes, screen share and invitations are reset
            // before the id check below, so they are reset even when the id does not match.
            stopCallStatisticUpdateTask();
            //通话结束，关闭蓝牙sco
            if (mAudioManager.isBluetoothScoOn()) {
                mAudioManager.setBluetoothScoOn(false);
                mAudioManager.stopBluetoothSco();
            }
            mState = 4;

            mLastErrorCode = errorCode;
            mLastExtraCode = extraCode;

            mScreenShare.set(false);

            mInviteItemMap.clear();

            // When the id differs from the current session, listeners are not told and the session
            // is kept.
            if (mCurrentCallSession.getId() != callId) {
                DebugLog.e(TAG, "mCurrentCallSession.mId != callId, this is bug");
                return;
            }

            // A final refresh from native data lets listeners see the session as it ended,
            // including whether the local side shut it down.
            convertCall(LogicInterface.getCallData(callId), mCurrentCallSession, true);
            final CallSession lastSession = mCurrentCallSession;
            postToMainThread(new Function() {

                @Override
                public void doSomething(CallListener lsnr) {
                    lsnr.onCallFailed(lastSession, errorCode, extraCode);
                }
            });
            // Cleared only after the post, which captured lastSession, so listeners still receive
            // the ended session.
            mCurrentCallSession = null;
            mMuteByHim = false;
            // Marks the call screen as gone and pushes the combined foreground state to the native
            // layer.
            setCallActivityForeground(false);
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.e(TAG, "exception:OnCallFailed " + ex.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnCallFailed");
    }

    /**
     * Ends the current call and reports it to listeners with the possibly replaced error code.
     */
    @Override
    public void OnCallFinish(final int callId, int errorCode, final int extraCode, final int protocal) {
        try {
            PerformanceTrack.startTrack("OnCallFinish");
            DebugLog.i(TAG, "OnCallFinish callid: " + callId + " errorCode: " + errorCode + " exCode:" + extraCode);
            // Ids below 1 and ids other than the current session's are ignored before any state is
            // torn down.
            if (callId < 1 || mCurrentCallSession.getId() != callId) {
                DebugLog.e(TAG, "mCurrentCallSession callId change");
                return;
            }
            // local IP changed during the call
            String ipAddress = JavaInterface.getInstance().getIp();
            // mIpAddress is recorded at OnCallEstablish. If the call was established and the local
            // IP now differs, the reported error code is replaced with 201 and the stored address
            // is cleared, so listeners see 201 instead of the native code.
            if (mCurrentCallSession.establishTimeMills != 0 && !mIpAddress.equals(ipAddress)) {
                errorCode = 201;
                mIpAddress = "";
            }
            // The final, possibly substituted, error code is kept in a final local so the posted
            // callback can read it.
            final int reportedErrorCode = errorCode;
            stopCallStatisticUpdateTask();

            //通话结束，关闭蓝牙sco
            if (mAudioManager.isBluetoothScoOn()) {
                mAudioManager.setBluetoothScoOn(false);
                mAudioManager.stopBluetoothSco();
            }

            mState = 4;

            mInviteItemMap.clear();
            mScreenShare.set(false);
            convertCall(LogicInterface.getCallData(callId), mCurrentCallSession, true);
            final CallSession lastSession = mCurrentCallSession;
            postToMainThread(new Function() {

                @Override
                public void doSomething(CallListener lsnr) {
                    lsnr.onCallFinished(lastSession, reportedErrorCode, extraCode);
                }
            });
            mCurrentCallSession = null;
            mMuteByHim = false;
            setCallActivityForeground(false);
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.e(TAG, "exception:OnCallFinish " + ex.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnCallFinish");
    }

    /**
     * Outgoing call reached the connecting stage. The video flags keep the values set by call(),
     * because this refresh does not override them.
     */
    @Override
    public void OnConnecting(TalkData data) {
        try {
            DebugLog.i(TAG, "OnConnecting " + data.m_strRemoteDisplayName);
            mState = 1;
            // Passing false keeps the audio and video flags the caller chose rather than those in
            // native data.
            convertCall(data, mCurrentCallSession, false);
            final CallSession lastSession = mCurrentCallSession;
            postToMainThread(new Function() {

                @Override
                public void doSomething(CallListener lsnr) {
                    lsnr.onConnecting(lastSession);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.e(TAG, "exception:OnConnecting " + ex.getLocalizedMessage());
        }
    }

    /**
     * Outgoing call is ringing at the far end; like OnConnecting, the refresh keeps the local
     * video flags.
     */
    @Override
    public void OnRingBack(TalkData data) {
        try {
            DebugLog.i(TAG, "OnRingBack " + data.m_strRemoteDisplayName);
            mState = 2;
            convertCall(data, mCurrentCallSession, false);
            final CallSession lastSession = mCurrentCallSession;
            postToMainThread(new Function() {

                @Override
                public void doSomething(CallListener lsnr) {
                    lsnr.onRingback(lastSession);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.e(TAG, "exception:OnRingBack " + ex.getLocalizedMessage());
        }
    }

    /**
     * Receives auto-answer events without acting on them.
     */
    @Override
    public void OnAutoAnswerCall(final TalkData data) {

    }

    /**
     * Accepts an incoming call when idle, otherwise refuses it. Only the first call owns
     * mCurrentCallSession.
     */
    @Override
    public void OnIncomingCall(final TalkData data) {
        try {
            PerformanceTrack.startTrack("OnIncomingCall");
            DebugLog.i(TAG, "OnIncomingCall displayCloudName:" + data.m_strRemoteDisplayName + " userName:"
                    + data.m_strRemoteUserName + " id:" + data.m_iCallID);
            // While busy the new call is refused by its own id, and neither mState nor the
            // existing session changes.
            if (isBusy()) {
                DebugLog.e(TAG, "OnIncomingCall current busy!! from " + data.m_strRemoteDisplayName);
                refuseSecondIncomingCall(data.m_iCallID);
            } else {
                // New incoming session. Its video flags are left to their defaults by the
                // non-overriding refresh, while supportVideo is copied when the native data
                // reports support.
                mState = 5;
                mCurrentCallSession = new CallSession();
                mCurrentCallSession.isIncoming = true;
                convertCall(data, mCurrentCallSession, false);
                mCurrentCallSession.updateMeetingSession();
                final CallSession lastSession = mCurrentCallSession;
                postToMainThread(new Function() {

                    @Override
                    public void doSomething(CallListener lsnr) {
                        lsnr.onIncomingCall(lastSession);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.e(TAG, "exception:OnIncomingCall " + ex.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnIncomingCall");
    }

    /**
     * Sets the share flag and tells listeners; unlike simulateScreenShare it notifies even when
     * the flag was already set.
     */
    @Override
    public void OnScreenShareReceived(int screenShareId) {
        try {
            PerformanceTrack.startTrack("OnScreenShareReceived");
            DebugLog.i(TAG, "OnScreenShareReceived " + screenShareId);
            mScreenShare.set(true);

            postToMainThread(new Function() {

                @Override
                public void doSomething(CallListener lsnr) {
                    lsnr.onScreenShare(mScreenShare.get());
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.e(TAG, "exception:OnScreenShareReceived " + ex.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnScreenShareReceived");
    }

    /**
     * Clears the share flag and notifies listeners whether or not it was set before.
     */
    @Override
    public void OnScreenShareStop(int screenShareId) {
        try {
            PerformanceTrack.startTrack("OnScreenShareStop");
            DebugLog.i(TAG, "OnScreenShareStop " + screenShareId);
            mScreenShare.set(false);

            postToMainThread(new Function() {

                @Override
                public void doSomething(CallListener lsnr) {
                    lsnr.onScreenShare(mScreenShare.get());
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.e(TAG, "exception:OnScreenShareStop " + ex.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnScreenShareStop");
    }

    /**
     * Forwards a share reset for the given call id; no local state changes.
     */
    @Override
    public void OnScreenShareReset(final int callId) {
        try {
            PerformanceTrack.startTrack("OnScreenShareReset");
            DebugLog.i(TAG, "OnScreenShareReset " + callId);
            postToMainThread(new Function() {

                @Override
                public void doSomething(CallListener lsnr) {
                    lsnr.onScreenShareReset();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.e(TAG, "exception:OnScreenShareReset " + ex.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnScreenShareReset");
    }

    /**
     * A share-type event always announces the share as established, even when its ratio is
     * unchanged. The ratio is then stored and reported only when it differs from the cached value
     * by at least 0.0001 and is itself at least 0.0001.
     */
    @Override
    public void OnVideoSizeChanged(int callId, final int videoType, final double ratio) {
        try {
            PerformanceTrack.startTrack("OnVideoSizeChanged");
            DebugLog.i(TAG, "OnVideoSizeChanged type:" + videoType + " ratio:" + ratio);
            if (videoType == TYPE_SHARE) {
                postToMainThread(new Function() {

                    @Override
                    public void doSomething(CallListener lsnr) {
                        lsnr.onScreenShareEstablish();
                    }
                });
            }
            // For example, a first report of 1.7778 for an unreported type matches the 16/9
            // default and is dropped, 1.3333 is cached and reported, and 0 is always dropped.
            if (Math.abs(getVideoRatio(videoType) - ratio) < 0.0001 || ratio < 0.0001) {
                DebugLog.i(TAG, "videoSize not changed");
                return;
            }
            // Stored as float, so later comparisons measure against the float-rounded ratio.
            mVideoRatioCache.put(videoType, (float) ratio);
            postToMainThread(new Function() {

                @Override
                public void doSomething(CallListener lsnr) {
                    lsnr.onVideoSizeChanged(videoType, ratio);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.e(TAG, "exception:OnVideoSizeChanged " + ex.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnVideoSizeChanged");
    }

    /**
     * Missed-call counts go to CalllogManager, not to call listeners.
     */
    @Override
    public void OnMissCall(final int count) {
        try {
            PerformanceTrack.startTrack("OnMissCall");
            DebugLog.i(TAG, "OnMissCall " + count);
            CalllogManager.getInstance().simulateUnread(count);
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.e(TAG, "exception:OnMissCall " + ex.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnMissCall");
    }

    /**
     * Refreshes the session from native data, then the meeting data, reports lecturer or role
     * changes and forwards the call id to listeners.
     */
    @Override
    public void OnCallDataChanged(final int callId) {
        DebugLog.i(TAG, "OnCallDataChanged callid : " + callId + " threadid : " + Thread.currentThread().getId());
        PerformanceTrack.startTrack("OnCallDataChanged");
        // Refreshed first even when the session is missing, in which case updateSession simply
        // returns null and the early exit below applies.
        updateSession();

        if (mCurrentCallSession == null) {
            DebugLog.i(TAG, "OnCallDataChanged mCurrentCallSession is null ! ");
            return;
        }

        // Snapshot before updateMeetingSession so notifyMeetingInfoChanger can detect what
        // changed.
        final MeetingSession ms = mCurrentCallSession.getMeetingInfo();
        mCurrentCallSession.updateMeetingSession();
        notifyMeetingInfoChanger(mCurrentCallSession, ms);
        postToMainThread(new Function() {
            @Override
            public void doSomething(CallListener lsnr) {
                DebugLog.e(TAG, lsnr.getClass().getSimpleName() + " - " + callId);
                lsnr.onCallDataChanged(callId);
            }
        });
        PerformanceTrack.endTrackWithWarning("OnCallDataChanged");
    }


    /**
     * Refreshes meeting data and forwards the description-update id. No lecturer or role
     * comparison is done here.
     */
    @Override
    public void OnConfDescriptUpdate(final int callid) {
        DebugLog.i(TAG, "OnConfDescriptUpdate callid : " + callid + " threadid : " + Thread.currentThread().getId());
        if (mCurrentCallSession == null) {
            return;
        }
        PerformanceTrack.startTrack("OnConfDescriptUpdate");
        mCurrentCallSession.updateMeetingSession();
        postToMainThread(new Function() {
            @Override
            public void doSomething(CallListener lsnr) {
                lsnr.OnConferenceDescriptUpdate(callid);
            }
        });
        PerformanceTrack.endTrackWithWarning("OnConfDescriptUpdate");
    }

    /**
     * The conference has replaced the call's id. Only a replacement of the current session's id is
     * accepted.
     */
    @Override
    public void OnConfCallIDReplaced(final int newId, final int oldId) {
        DebugLog.i(TAG, "OnConfCallIDReplaced newSession id is " + newId + " threadid : " + Thread.currentThread()
                .getId());

        if (mCurrentCallSession == null || oldId != mCurrentCallSession.getId()) {
            DebugLog.e(TAG, "OnConfCallIDReplaced Session is null");
            return;
        }

        // The session takes the new id before anything else, so later native callbacks that match
        // by id accept the new one.
        mCurrentCallSession.mId = newId;
        final MeetingSession ms = mCurrentCallSession.getMeetingInfo();
        mCurrentCallSession.updateMeetingSession();
        notifyMeetingInfoChanger(mCurrentCallSession, ms);
        postToMainThread(new Function() {
            @Override
            public void doSomething(CallListener lsnr) {
                lsnr.onConferenceCallIDReplaced(newId, oldId);
            }
        });
        // The conference's call has taken the call over (an upgrade): the call screen turns into a meeting's.
        notifyCallUpdateToConference();
    }

    /**
     * Handles a member-list update for the current call only, forwarding the result code to
     * listeners.
     */
    @Override
    public void OnConfUserUpdate(final int callID, final int confUserUpdateResult) {
        DebugLog.i(TAG, "OnConfUserUpdate threadid : " + Thread.currentThread().getId());
        DebugLog.i(TAG, "OnConfUserUpdate confUserUpdateResult : " + confUserUpdateResult);

        if (mCurrentCallSession == null || callID != mCurrentCallSession.getId()) {
            DebugLog.e(TAG, "OnConfUserUpdate Session is null");
            return;
        }

        final MeetingSession ms = mCurrentCallSession.getMeetingInfo();
        mCurrentCallSession.updateMeetingSession();

        // Listeners are told before the meeting-info check, so they hear the update even when no
        // meeting info exists afterwards.
        postToMainThread(new Function() {
            @Override
            public void doSomething(CallListener lsnr) {
                lsnr.onConferenceUserUpdate(callID, confUserUpdateResult);
            }
        });
        // The lecturer and role comparison runs only when refreshed meeting info exists.
        if (mCurrentCallSession.getMeetingInfo() == null) {
            DebugLog.e(TAG, "OnConfUserUpdate mCurrentCallSession.meetingInfo is null");
            return;
        }
        notifyMeetingInfoChanger(mCurrentCallSession, ms);
    }

    /**
     * Updates invitation states as members connect or fail, and forwards each affected member id
     * to listeners.
     */
    @Override
    public void OnConfUserConnected(final boolean confUserConnected) {
        DebugLog.i(TAG, "OnConfUserConnected threadid : " + Thread.currentThread().getId());

        if (mCurrentCallSession == null) {
            DebugLog.e(TAG, "OnConfUserConnected Session is null");
            return;
        }

        final MeetingSession ms = mCurrentCallSession.getMeetingInfo();
        mCurrentCallSession.updateMeetingSession();
        notifyMeetingInfoChanger(mCurrentCallSession, ms);

        // The lock is held through the posts below, so listeners without a Handler run while it is
        // held.
        mInviteMapLock.lock();
        try {
            if (mCurrentCallSession.getMeetingInfo() == null) {
                DebugLog.e(TAG, "OnConfUserConnected CurrentCallSession.meetingInfo  is null!");
            }
            // On connect, every member in the previous-joined list is marked joined (1) and
            // reported, including ids that were never invited.
            if (confUserConnected) {
                String[] joinedMember = YMSConferenceAPI.getPreviousJoinedMemberList(mCurrentCallSession.getId());
                for (int i = 0; i < joinedMember.length; i++) {
                    String item = joinedMember[i];
                    // Member ids are filtered before lookup, so the invite map and listeners both
                    // see the filtered form.
                    final String joinedId = LogicUtils.filterInviteIpIllegalCharacter(item);
                    InviteItem inviteItem = mInviteItemMap.get(joinedId);
                    if (inviteItem == null) {
                        DebugLog.e(TAG, "OnConfUserConnected not in inviteMap : " + joinedId);
                    } else {
                        inviteItem.state = 1;
                    }
                    postToMainThread(new Function() {
                        @Override
                        public void doSomething(CallListener lsnr) {
                            lsnr.onConferenceUserConnected(confUserConnected, joinedId);
                        }
                    });
                }
            } else {
                // On disconnect, the last joined user is marked failed (2) unless already joined
                // (1), so a member who once joined keeps counting as a success.
                if (mCurrentCallSession.getMeetingInfo() == null
                        || TextUtils.isEmpty(mCurrentCallSession.getMeetingInfo().mLastJoinedUser)) {
                    DebugLog.e(TAG, "OnConfUserConnected mLastJoinedUser is null!");
                    return;
                }
                InviteItem item = mInviteItemMap.get(mCurrentCallSession.getMeetingInfo().mLastJoinedUser);
                if (item == null) {
                    DebugLog.e(TAG, "OnConfUserConnected not in inviteMap : "
                            + mCurrentCallSession.getMeetingInfo().mLastJoinedUser);
                } else if (item.state != 1) {
                    item.state = 2;
                }
                postToMainThread(new Function() {
                    @Override
                    public void doSomething(CallListener lsnr) {
                        lsnr.onConferenceUserConnected(confUserConnected, mCurrentCallSession.getMeetingInfo()
                                .mLastJoinedUser);
                    }
                });
            }
        } finally {
            mInviteMapLock.unlock();
        }
    }

    /**
     * Marks the named invitation failed and forwards the code and member to listeners; unknown
     * members are only logged.
     */
    @Override
    public void OnConfInviteUserFailed(final int confInviteFailedCode, final String confInviteMember) {
        DebugLog.i(TAG, "OnConfInviteUserFailed threadid : " + Thread.currentThread().getId());

        if (mCurrentCallSession == null) {
            DebugLog.e(TAG, "OnConfInviteUserFailed Session is null");
            return;
        }

        // The lock covers only the map update. The post runs after release, so synchronous
        // listeners do not run under it.
        if (mCurrentCallSession != null) {
            mInviteMapLock.lock();
            try {
                InviteItem inviteItem = mInviteItemMap.get(confInviteMember);
                if (inviteItem == null) {
                    DebugLog.e(TAG, "OnConfInviteUserFailed not in inviteMap : " + confInviteMember);
                } else {
                    inviteItem.state = 2;
                }
            } finally {
                mInviteMapLock.unlock();
            }
            postToMainThread(new Function() {
                @Override
                public void doSomething(CallListener lsnr) {
                    lsnr.onConferenceInviteUserFailed(confInviteFailedCode, confInviteMember);
                }
            });
        }
    }

    /**
     * Refreshes meeting data for the current call, reports lecturer or role changes, then forwards
     * the mute-failure details.
     */
    @Override
    public void OnConfAudioMuteFailed(final int callID, final boolean confAudioMuteFailed, final int errorCode,
            final String userId) {
        DebugLog.i(TAG, "OnConfAudioMuteFailed threadid : " + Thread.currentThread().getId());

        if (mCurrentCallSession == null || callID != mCurrentCallSession.getId()) {
            DebugLog.e(TAG, "OnConfAudioMuteFailed Session is null");
            return;
        }

        final MeetingSession ms = mCurrentCallSession.getMeetingInfo();
        mCurrentCallSession.updateMeetingSession();
        notifyMeetingInfoChanger(mCurrentCallSession, ms);

        postToMainThread(new Function() {
            @Override
            public void doSomething(CallListener lsnr) {
                lsnr.onConferenceAudioMuteFailed(callID, confAudioMuteFailed, errorCode, userId);
            }
        });
    }

    /**
     * Refreshes meeting data for the current call, reports lecturer or role changes, then forwards
     * the cancelled-join ids.
     */
    @Override
    public void OnConfCancelJoin(final int callID, final int cancelJoinCallId) {
        DebugLog.i(TAG, "OnConfCancelJoin threadid : " + Thread.currentThread().getId());

        if (mCurrentCallSession == null || callID != mCurrentCallSession.getId()) {
            DebugLog.e(TAG, "OnConfCancelJoin Session is null");
            return;
        }

        final MeetingSession ms = mCurrentCallSession.getMeetingInfo();
        mCurrentCallSession.updateMeetingSession();
        notifyMeetingInfoChanger(mCurrentCallSession, ms);

        postToMainThread(new Function() {
            @Override
            public void doSomething(CallListener lsnr) {
                lsnr.onConferenceCancelJoin(callID, cancelJoinCallId);
            }
        });
    }

    /**
     * Forwards the delete failure with its id and code, without checking the session; the reason
     * string is not passed on.
     */
    @Override
    public void OnConfDeleteFailed(final int callId, final int failedCode, final String strConfReason) {
        postToMainThread(new Function() {
            @Override
            public void doSomething(CallListener lsnr) {
                lsnr.OnConfDeleteFailed(callId, failedCode);
            }
        });
    }

    /**
     * Compares the own-member record of a snapshot taken before a refresh with the refreshed one
     * and posts onConferenceLecturerChange and onConferenceRoleChange only for values that differ.
     */
    private void notifyMeetingInfoChanger(CallSession currentSession, MeetingSession oldMeetingInfo) {
        // Nothing is reported when there was no previous meeting info or own member, or no
        // current meeting info. Lecturer and role changes are compared and reported independently.
        if (currentSession == null || oldMeetingInfo == null || oldMeetingInfo.mMe == null
                || currentSession.getMeetingInfo() == null) {
            return;
        }
        // For example, when mLecturer goes from false to true, listeners get
        // onConferenceLecturerChange(true). When the value is unchanged, the else branch still
        // logs its message.
        if (currentSession.getMeetingInfo().mMe != null && oldMeetingInfo.mMe.mLecturer != currentSession.getMeetingInfo()
                .mMe.mLecturer) {
            DebugLog.i(TAG, "Lecturer change : " + currentSession.getMeetingInfo().mMe.mLecturer);
            final boolean isLecture = currentSession.getMeetingInfo().mMe.mLecturer;
            postToMainThread(new Function() {
                @Override
                public void doSomething(CallListener lsnr) {
                    lsnr.onConferenceLecturerChange(isLecture);
                }
            });
        } else {
            DebugLog.e(TAG, "notifyMeetingInfoChanger CurrentCallSession.meetingInfo.mMe is null");
        }
        // A role change is reported with the new role value, for example a move from attendee to
        // presenter.
        if (currentSession.getMeetingInfo().mMe != null && oldMeetingInfo.mMe.mRole != currentSession.getMeetingInfo().mMe.mRole) {
            DebugLog.i(TAG, "Role change : " + currentSession.getMeetingInfo().mMe.mRole);
            final int role = currentSession.getMeetingInfo().mMe.mRole;
            postToMainThread(new Function() {
                @Override
                public void doSomething(CallListener lsnr) {
                    lsnr.onConferenceRoleChange(role);
                }
            });
        }
    }

    /**
     * Synchronized with unregister so contains-then-add never admits a duplicate listener.
     */
    public synchronized void registerCameraStateListener(CameraStateListener lsnr) {
        if (!mCameraStateListeners.contains(lsnr)) {
            mCameraStateListeners.add(lsnr);
        }
    }

    public synchronized void unregisterCameraStateListener(CameraStateListener lsnr) {
        mCameraStateListeners.remove(lsnr);
    }

    /**
     * True only after the most recent native camera state was CAMERA_STATE_WORK.
     */
    public boolean isCameraAvailable() {
        return mCameraAvailable;
    }

    /**
     * Stores availability and tells camera listeners synchronously on the native callback thread.
     */
    @Override
    public void OnCameraStateChanged(int state) {
        try {
            PerformanceTrack.startTrack("OnCameraStateChanged");
            DebugLog.i(TAG, "OnCameraStateChanged " + state);
            // Every non-working state counts as unavailable, including closed, muted, missing and
            // failed-to-open.
            mCameraAvailable = state == CallManager.CAMERA_STATE_WORK;
            for (CameraStateListener lsnr : mCameraStateListeners) {
                lsnr.onCameraStateChanged(mCameraAvailable);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.e(TAG, "exception:OnCameraStateChanged " + ex.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnCameraStateChanged");
    }

    /**
     * Maps the remote hold flag in native data onto mHoldByHim through the change-only
     * simulateHold.
     */
    @Override
    public void OnRemoteHoldChanged(TalkData data) {
        try {
            PerformanceTrack.startTrack("OnRemoteHoldChanged");
            DebugLog.i(TAG, "OnRemoteHoldChanged " + data.m_bHold);
            // Hold reports carrying the m_bApolloConf flag leave the hold state untouched.
            if (data.m_bApolloConf) {
                // ignore
                return;
            }
            simulateHold(data.m_bHold);
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.e(TAG, "exception:OnCameraStateChanged " + ex.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnRemoteHoldChanged");
    }

    /**
     * Far-end mute goes through the change-only notifier, so repeated identical reports produce no
     * callbacks.
     */
    @Override
    public void OnFarMuteChanged(TalkData data) {
        try {
            PerformanceTrack.startTrack("OnFarMuteChanged");
            DebugLog.i(TAG, "OnFarMuteChanged " + data.m_bFarMute);
            simulateMuteByHim(data.m_bFarMute);
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.e(TAG, "exception:OnCameraStateChanged " + ex.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnFarMuteChanged");
    }

    /**
     * Tells listeners that the call has become a conference; called after a call-id replacement.
     */
    public void notifyCallUpdateToConference() {
        DebugLog.i(TAG, "notifyCallUpdateToConference");
        postToMainThread(new Function() {

            @Override
            public void doSomething(CallListener lsnr) {
                if (lsnr != null)
                    lsnr.onCallUpdateToConference();
            }
        });
    }

    /**
     * Copies native call fields onto the session. Null source or target is logged and skipped.
     * Video flags are copied only when isOverrideVideo is true.
     */
    private void convertCall(TalkData from, CallSession to, boolean isOverrideVideo) {
        if (null == from) {
            DebugLog.e(TAG, "convertCall TalkData is null!!");
            return;
        }
        if (null == to) {
            DebugLog.e(TAG, "convertCall CallSession is null!!");
            return;
        }

        to.isDND = from.m_bDND;
        to.isEncrypt = from.m_isCallEncrypt;
        to.isHold = from.m_bHold;
        to.protocol = from.m_iProtocol;
        to.isMute = from.m_bMute;
        to.isTalking = from.m_isTalking;
        to.accountId = from.m_iAccountID;
        // False is used during connecting, ring-back and incoming, so the flags chosen locally
        // survive until the call connects.
        if (isOverrideVideo) {
            to.isAudioTalking = from.m_isAudioTalking;
            to.isVideoTalking = from.m_isVideoTalking;
        }
        to.mId = from.m_iCallID;
        to.remoteDisplayName = from.m_strRemoteDisplayName;
        to.remoteUserName = from.m_strRemoteUserName;
        to.state = from.m_iCallState;
        to.hangupByMe = from.m_bShutdownByLocal;
        // supportVideo and audioConfMute are only ever raised. Once true they stay true for that
        // session even if native data later reports false.
        if (from.m_bSupportVideo) {
            to.supportVideo = from.m_bSupportVideo;
        }
        if (from.m_bAudioConfMute) {
            to.audioConfMute = from.m_bAudioConfMute;
        }
    }

    /**
     * Runs f for each listener. Listeners with a Handler get a posted Runnable whose exceptions
     * are caught and logged. Others are called immediately on the current thread, so their
     * exceptions propagate to the calling callback.
     */
    private void postToMainThread(final Function f) {

        for (int i = 0; i < mLsnrs.size(); i++) {
            final CallListener lsnr = mLsnrs.get(i);
            if (lsnr != null) {
                // The Handler is whichever one was supplied at registration, not necessarily the
                // main thread's.
                if (mHandlerMap.containsKey(lsnr)) {
                    mHandlerMap.get(lsnr).post(new Runnable() {
                        public void run() {
                            try {
                                f.doSomething(lsnr);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                DebugLog.e(TAG, "postToMainThread err : " + String.valueOf(lsnr) + " - " + ex
                                        .getLocalizedMessage());
                            }
                        }
                    });
                } else {
                    // Without a Handler the listener runs before postToMainThread returns, in the
                    // caller's thread and order.
                    f.doSomething(lsnr);
                }
            }
        }
    }

    /**
     * Background poller that reads call statistics every 2500 ms on its own thread between start
     * and stop, publishing all but the first sample.
     */
    private class CallStatisticUpdateTask implements Runnable {

        /**
         * Started once per task object; start is a no-op when a thread already exists.
         */
        private Thread mThread;
        /**
         * Exit flag checked at the top of each loop. stop sets it and interrupts the sleep so the
         * loop ends promptly.
         */
        private boolean mExit;
        /**
         * Discards the first non-null sample after each start, so the first published update
         * arrives about 2.5 seconds after the first sample.
         */
        private boolean mFirst = true;

        /**
         * The thread is named so it can be identified in thread dumps and logs.
         */
        public void start() {
            if (mThread == null) {
                mThread = new Thread(this, "CallStatisticUpdateTask");
                mThread.start();
            }
        }

        /**
         * Interrupting wakes the 2500 ms sleep, and the loop condition then sees the exit flag.
         */
        public void stop() {
            if (mThread != null) {
                mExit = true;
                mThread.interrupt();
            }
        }

        @Override
        public void run() {
            DebugLog.i(TAG, "CallStatisticUpdateTask start");
            while (!mExit) {
                // Each sample also refreshes the session through getCallStatistic; a null result
                // is logged and the loop simply waits for the next round.
                CallStatistic callStatistic = getCallStatistic();
                if (callStatistic == null) {
                    DebugLog.e(TAG, " getCallStatistic is null!");
                } else {
                    // the first statistic is skipped
                    if (mFirst) {
                        mFirst = false;
                    } else {
                        // Cached values are replaced before listeners run, so
                        // getCachedCallStatistic and getCachedSignalLevel already return the new
                        // sample inside a callback.
                        mCacheCallStatistic = callStatistic;
                        mCachedSignalLevel = mCacheCallStatistic.getSignalLevel();
                        // Listeners run on this poller thread; any UI work must be moved to the
                        // main thread by the listener itself.
                        for (final CallStatisticUpdateListener lsnr : mCallStatisticLsnrs) {
                            if (null != lsnr)
                                lsnr.onCallStatisticUpdated(callStatistic);
                        }
                    }
                }
                try {
                    // The interrupt from stop is swallowed here; the exit flag, not the exception,
                    // ends the loop.
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                }
            }
            // Reset at exit, although stopCallStatisticUpdateTask discards this object and the
            // next call uses a new one.
            mFirst = true;
            DebugLog.i(TAG, "CallStatisticUpdateTask exit");
        }
    }

    /**
     * Callbacks for call and conference events. They are delivered by postToMainThread on the
     * listener's Handler if one was registered, otherwise on the raising thread; onHold is always
     * called directly.
     */
    public interface CallListener {

        void OnAudioEchocancFailed(int micMode);

        void onCallEstablished(CallSession session);

        void onCallFailed(CallSession session, int errorCode, int extraCode);

        void onScreenShare(boolean isSharing);

        void onConnecting(CallSession session);

        void onRingback(CallSession session);

        void onIncomingCall(CallSession session);

        void onCallFinished(CallSession session, int errorCode, int extraCode);

        void onVideoSizeChanged(int videoType, double ratio);

        void onHold(boolean hold);

        void onMuteByHim(boolean mute);

        void onScreenShareEstablish();

        void onScreenShareReset();

        void onCallDataChanged(int callId);

        void onConferenceCallIDReplaced(int newId, int oldId);

        void onConferenceUserUpdate(int callID, int confUserUpdateResult);

        void onConferenceUserConnected(boolean confUserConnected, String userId);

        void onConferenceInviteUserFailed(int confInviteFailedCode, String confInviteMember);

        void onConferenceAudioMuteFailed(int callID, boolean confAudioMuteFailed, int errorCode, String userId);

        void onConferenceCancelJoin(int callID, int cancelJoinCallId);

        void onConferenceLecturerChange(boolean isLecture);

        void onConferenceRoleChange(int role);

        void OnConferenceDescriptUpdate(int callid);

        void OnConfDeleteFailed(int callId, int failedCode);

        void onMediaTypeChange(boolean isVidio);

        void onCallUpdateToConference();

        void onStreamPackLost();
    }

    /**
     * Empty implementations of every callback so a listener can extend this and override only the
     * events it needs.
     */
    public abstract static class CallAdapter implements CallListener {

        @Override
        public void onIncomingCall(CallSession session) {

        }

        @Override
        public void onCallEstablished(CallSession session) {

        }

        @Override
        public void onCallFailed(CallSession session, int errorCode, int extraCode) {

        }

        @Override
        public void onCallFinished(CallSession session, int errorCode, int extraCode) {

        }

        @Override
        public void onScreenShare(boolean isSharing) {

        }

        @Override
        public void onScreenShareEstablish() {

        }

        @Override
        public void onScreenShareReset() {

        }

        @Override
        public void onHold(boolean hold) {

        }

        @Override
        public void onMuteByHim(boolean mute) {

        }

        @Override
        public void onVideoSizeChanged(int videoType, double ratio) {

        }

        @Override
        public void onConnecting(CallSession session) {

        }

        @Override
        public void onRingback(CallSession session) {

        }

        @Override
        public void onCallDataChanged(int callId) {

        }

        @Override
        public void onConferenceCallIDReplaced(int newId, int oldId) {

        }

        @Override
        public void onConferenceUserUpdate(int callID, int confUserUpdateResult) {

        }

        @Override
        public void onConferenceUserConnected(boolean confUserConnected, String userId) {

        }

        @Override
        public void onConferenceInviteUserFailed(int iConfInviteFailedCode, String strConfInviteMember) {

        }

        @Override
        public void onConferenceAudioMuteFailed(int callID, boolean confAudioMuteFailed, int errorCode, String userId) {

        }

        @Override
        public void onConferenceCancelJoin(int callID, int cancelJoinCallId) {

        }

        @Override
        public void onConferenceLecturerChange(boolean isLecture) {

        }

        @Override
        public void onConferenceRoleChange(int role) {

        }

        @Override
        public void OnConferenceDescriptUpdate(int callid) {

        }

        @Override
        public void OnConfDeleteFailed(int callId, int failedCode) {

        }

        @Override
        public void onMediaTypeChange(boolean isVidio) {

        }

        @Override
        public void onCallUpdateToConference() {

        }

        @Override
        public void OnAudioEchocancFailed(int micMode) {

        }

        @Override
        public void onStreamPackLost() {

        }
    }

    /**
     * Receivers of camera availability, called on the native callback thread, and of
     * setLocalVideoEnabled's outcome, called on the main thread.
     */
    public interface CameraStateListener {

        void onCameraStateChanged(boolean available);

        void onCompleteLocalVideoEnable(boolean enabled);
    }

    /**
     * Receivers of periodic statistics from the poller thread. onNetworkUnstableChange is part of
     * the contract but is not raised anywhere in this class.
     */
    public interface CallStatisticUpdateListener {

        void onCallStatisticUpdated(CallStatistic callStatistic);

        void onNetworkUnstableChange(boolean unstable);
    }

    /**
     * Single-method callback that postToMainThread applies to each listener, letting every event
     * share the same delivery and Handler logic.
     */
    public interface Function {

        public void doSomething(CallListener lsnr);
    }
}
