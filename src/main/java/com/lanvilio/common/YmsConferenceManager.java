/*
 * Wraps the native YMS conference API and the LogicManager/LogicTask request layer behind one
 * lazily created instance, turning native structures into app models such as Meeting,
 * MeetingSession and MeetMember. Meeting-change events from the native side arrive in
 * OnYMSMeetingChanged and go out to every registered MeetingListener. When a scheduled meeting has
 * not yet started, updateMeetingState queues a delayed main-thread message that later raises a
 * start-change event through the same listener path. Most in-call control methods act on the
 * session CallManager has cached and report success as a boolean. updateConfGlobal fills the
 * cached lock, mute, silence and layout values that the getters at the end return.
 */
package com.lanvilio.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lanvilio.common.data.CallSession;
import com.lanvilio.common.data.CloudProfile;
import com.lanvilio.common.data.ConferenceHistory;
import com.lanvilio.common.data.ConferenceMessage;
import com.lanvilio.common.data.ConferenceTimeInfo;
import com.lanvilio.common.data.InviteItem;
import com.lanvilio.common.data.MeetMember;
import com.lanvilio.common.data.Meeting;
import com.lanvilio.common.data.MeetingMember;
import com.lanvilio.common.data.MeetingSession;
import com.lanvilio.common.data.ServicePropertiesInfo;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.PerformanceTrack;
import com.lanvilio.utils.ThreadPool;
import com.lanvilio.utils.TimeUtils;
import com.lanvilio.vcm.logic.request.IsSupportMeetNowRequest;
import com.lanvilio.vcm.logic.request.IsSupportShceduleRequest;
import com.lanvilio.vcm.logic.response.AllowSpeakerRequestResponse;
import com.lanvilio.vcm.logic.response.CancelInviteResponse;
import com.lanvilio.vcm.logic.response.DisableMemberSpeakerResponse;
import com.lanvilio.vcm.logic.response.GetChangeMemberInfoResponse;
import com.lanvilio.vcm.logic.response.GetConfGlobalInfoResponse;
import com.lanvilio.vcm.logic.response.GetConfIDHistoryResponse;
import com.lanvilio.vcm.logic.response.GetConfMsgListResponse;
import com.lanvilio.vcm.logic.response.GetConfShareInfoResponse;
import com.lanvilio.vcm.logic.response.GetConfTimeInfoResponse;
import com.lanvilio.vcm.logic.response.GetDepartByNumberResponse;
import com.lanvilio.vcm.logic.response.GetEntityByMeetingIDResponse;
import com.lanvilio.vcm.logic.response.GetMeetingResourceInfoResponse;
import com.lanvilio.vcm.logic.response.GetMemberInfoListResponse;
import com.lanvilio.vcm.logic.response.IsSupportMeetNowResponse;
import com.lanvilio.vcm.logic.response.IsSupportShceduleResponse;
import com.lanvilio.vcm.logic.response.JoinConfByConfIDResponse;
import com.lanvilio.vcm.logic.response.LockConferenceResponse;
import com.lanvilio.vcm.logic.response.MemberSilenceResponse;
import com.lanvilio.vcm.logic.response.ModifyConfRoleResponse;
import com.lanvilio.vcm.logic.response.ModifyConferenceLayoutResponse;
import com.lanvilio.vcm.logic.response.MuteMemberVideoResponse;
import com.lanvilio.vcm.logic.response.ReloadMeetingShceduleResponse;
import com.lanvilio.vcm.logic.response.RemoveConfMemberResponse;
import com.lanvilio.vcm.logic.response.SetMemberLecturerResponse;
import com.lanvilio.vcm.logic.response.UpgradeToConfResponse;
import com.lanvilio.vcm.logic.util.LogicManager;
import com.lanvilio.vcm.logic.util.LogicTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nortaDex.ConfRequestJoinData;
import nortaDex.ConfUserData;
import nortaDex.MeetingDescript;
import nortaDex.MeetingSchedule;
import nortaDex.MeetingScheduleInfo;
import nortaDex.TalkListenerManager;
import nortaDex.TalkLogicEvent;
import nortaDex.YMSConferenceAPI;
import nortaDex.YMSMemberData;
import nortaDex.YlLog;
import nortaDex.dataConfCallProperty;

/**
 * Implements the native meeting-change callback so that the native listener manager can deliver
 * schedule and meeting events straight to OnYMSMeetingChanged.
 */
public class YmsConferenceManager implements TalkLogicEvent.YMSMeetingChangedEvent {

    /**
     * The single instance, built on the first getInstance call; it stays null until then.
     */
    private static YmsConferenceManager mInstance;

    /**
     * Copy-on-write, so OnYMSMeetingChanged walks a snapshot and a listener may register or
     * unregister during a dispatch without disturbing the loop. Duplicates are kept out by the
     * synchronized check in registerMeetingListener.
     */
    private List<MeetingListener> mMeetingListeners = new CopyOnWriteArrayList<>();
    public static final String TAG = "YmsConferenceManager";

    // lock, allmute, layer
    private AtomicBoolean mConfLock = new AtomicBoolean();
    /**
     * These caches are written in this class only by updateConfGlobal. They read false until the
     * first successful update, and AtomicBoolean makes a write on one thread visible to readers on
     * another.
     */
    private AtomicBoolean mConfAllMute = new AtomicBoolean();
    private AtomicBoolean mConfAllSilence = new AtomicBoolean();
    /**
     * Layout name from the last successful updateConfGlobal. It is null until then, and
     * modifyConferenceLayout does not change it.
     */
    private String mConfLayerType;
    /**
     * Layout mode strings compared in modifyConferenceLayout. Any value other than Exclusive or
     * SpeechExcitation, this empty one included, takes the default branch there.
     */
    public static final String SIP_VIDEO_LAYER_NONE = "";
    public static final String SIP_VIDEO_LAYER_EQUALITY = "Equality";
    public static final String SIP_VIDEO_LAYER_SPEECHEXCITATION = "SpeechExcitation";
    public static final String SIP_VIDEO_LAYER_EXCLUSIVE = "Exclusive";


    /**
     * The what code of the single delayed message that marks a scheduled meeting's start. It is
     * needed so updateMeetingState can cancel an older pending message before it queues a new one.
     */
    private static final int MSG_MEETING_START = 200;
    /**
     * True while a start message queued by updateMeetingState is pending. It is cleared when the
     * handler runs that message or when getMeetingScheduleInfoList receives a non-null list, which
     * allows the next future meeting to arm a new timer.
     */
    private boolean mIsSettingRunnable = false;
    /**
     * Runs on the main looper, so the start-change event always reaches listeners on the main
     * thread, whatever thread queued it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Cleared before dispatching so that a listener which reloads the schedule list during
            // the event can arm the timer for the next meeting.
            mIsSettingRunnable = false;
            Bundle bundle = msg.getData();
            String meetingId = bundle.getString("MeetingId");
            String scheduledId = bundle.getString("ScheduledId");
            // Reuses the native event entry point, so listeners handle a timer-fired start exactly
            // like a start change reported by the native side.
            OnYMSMeetingChanged(MeetingListener.MSG_MEETING_START_CHANGE, meetingId, scheduledId);
            return true;
        }
    });

    /**
     * Reference obtained once, when the instance is built; the member and control methods read the
     * current call from its cached session.
     */
    private CallManager mCallManager = CallManager.getInstance();

    /**
     * Private, so getInstance is the only way to build an instance, and the native meeting-change
     * listener is therefore set once.
     */
    private YmsConferenceManager() {

        TalkListenerManager.setYMSMeetingChangeListener(this);
    }

    /**
     * Synchronized so that two threads racing on the first call cannot each build an instance and
     * each register it as the native listener.
     */
    public synchronized static YmsConferenceManager getInstance() {

        if (mInstance == null) {
            mInstance = new YmsConferenceManager();
        }
        return mInstance;
    }

    /**
     * Callback for meeting and schedule events; the msgID values it receives are the constants
     * below. MSG_GET_SCHEDULE_FAIL goes only to onGetScheduleFail, which does nothing unless
     * overridden, and never to onYMSMeetingChanged.
     */
    public abstract static class MeetingListener {

        public static final String MSG_MEETING_START_CHANGE = "MM_START_CHANGE";
        public static final String MSG_MEETING_LIST_UPDATE = "MM_LIST_UPDATE";
        public static final String MSG_MEETING_DETAIL_UPDATE = "MM_DESCRIPT_UPDATE";
        public static final String MSG_MEETING_SCHEDULE_UPDATE = "MM_SCHEDULE_UPDATE";
        public static final String MSG_MEETING_DELETE = "MM_MEETING_REMOVEED";
        public static final String MSG_GET_SCHEDULE_FAIL = "MM_GET_SCHEDULE_FAIL";
        public static final String MSG_MEETING_START_NOTIFY = "MM_DUE_NOTIFY";
        public static final String MSG_MEETING_END_NOTIFY = "MM_SCHEDULE_OUT_OF_DATA";
        public static final String MSG_SERVICE_REOUSRCE_UPDATE = "MM_SERVICE_REOUSRCE_UPDATE";

        public abstract void onYMSMeetingChanged(String msgID, String meetID, String scheduleID);

        public void onGetScheduleFail() {
        }

    }

    /**
     * Synchronized so that the contains check and the add act as one step; a listener that is
     * already registered is ignored, so it receives each event once.
     */
    public synchronized void registerMeetingListener(MeetingListener meetingListener) {

        if (!mMeetingListeners.contains(meetingListener)) {
            mMeetingListeners.add(meetingListener);
        }
    }

    /**
     * Removing a listener that was never registered leaves the list unchanged.
     */
    public synchronized void unregisterMeetingListener(MeetingListener meetingListener) {

        mMeetingListeners.remove(meetingListener);
    }


    /**
     * Runs the reload on a ThreadPool job so the caller is not blocked, then reports through
     * finish. callBack may be null, in which case the outcome is dropped; on success onSuccess
     * gets null because there is no payload.
     */
    public void reloadScheduleList(final CallBack<Void, String> callBack) {
        ThreadPool.post(new Job<Boolean>("reloadScheduleList") {

            @Override
            public Boolean run() {

                // Only the success flag of the response, as judged by ModelUtil.isSuccess, is
                // used; the refreshed schedules themselves arrive later through the meeting-change
                // events and getMeetingScheduleInfoList.
                ReloadMeetingShceduleResponse response = LogicManager.reloadMeetingShcedule();
                if (ModelUtil.isSuccess(response)) {
                    return true;
                }
                return false;
            }

            @Override
            public void finish(Boolean success) {

                if (callBack != null) {
                    if (success) {
                        callBack.onSuccess(null);
                    } else {
                        callBack.onFailure("reloadScheduleList faild");
                    }
                }
            }
        });
    }

    /**
     * Returns the call id chosen by the native layer, timed through PerformanceTrack under the
     * same key at start and end.
     */
    public int createConference(String[] listInviteMember, boolean bVideoCall) {
        PerformanceTrack.startTrack("YMS createConference");
        int callId = YMSConferenceAPI.createConference(listInviteMember, bVideoCall);
        PerformanceTrack.endTrackWithWarning("YMS createConference");
        return callId;
    }

    /**
     * Straight pass-through; the native layer turns the call nCallId into a conference and returns
     * its result unchanged.
     */
    public int upgradeTalkToConference(int nCallId) {
        return YMSConferenceAPI.upgradeTalkToConference(nCallId);
    }

    /**
     * Timed pass-through to the native join; the meeting id goes along with the number, URI and
     * subject, and the native call id comes back.
     */
    public int joinConference(String strConferenceNumber, String strUri, String strSubject, String meetingId) {
        PerformanceTrack.startTrack("YMS joinConference");
        int callId = YMSConferenceAPI.joinConference(strConferenceNumber, strUri, strSubject, meetingId);
        PerformanceTrack.endTrackWithWarning("YMS joinConference");
        return callId;
    }

    public int rejoinConference(String strConferenceNumber, String strUri, String strSubject, String meetingId) {
        return YMSConferenceAPI.rejoinConference(strConferenceNumber, strUri, strSubject, meetingId);
    }

    /**
     * Only after the native invite succeeds is each number recorded with CallManager as an
     * InviteItem, in input order; when the invite fails nothing is recorded, and false is returned
     * with the timing still closed.
     */
    public boolean inviteMember(int nCallId, String[] listMember, boolean bDialIn) {
        PerformanceTrack.startTrack("YMS inviteMember");
        boolean b = YMSConferenceAPI.inviteMember(nCallId, listMember, bDialIn);
        if (b) {
            List<InviteItem> inviteList = new ArrayList<InviteItem>();
            for (String member : listMember) {
                InviteItem item = new InviteItem();
                item.number = member;
                inviteList.add(item);
            }
            CallManager.getInstance().inviteContact(inviteList);
        }
        PerformanceTrack.endTrackWithWarning("YMS inviteMember");
        return b;
    }

    /**
     * ip拨号
     */
    public boolean inviteIp(int nCallId, String ip, String header, boolean bDialIn) {
        // Reuses the inviteMember timing key, so IP invites and number invites are tracked
        // together.
        PerformanceTrack.startTrack("YMS inviteMember");
        String[] ary = new String[1];

        // The native invite receives header and ip joined into one string, while the recorded
        // InviteItem holds only the bare ip. For header "h" and ip "x", the dial string is "hx"
        // and the recorded number is "x".
        ary[0] = header + ip;

        boolean b = YMSConferenceAPI.inviteMember(nCallId, ary, bDialIn);
        if (b) {
            List<InviteItem> inviteList = new ArrayList<InviteItem>();
            InviteItem item = new InviteItem();
            item.number = ip;
            inviteList.add(item);
            CallManager.getInstance().inviteContact(inviteList);
        }
        PerformanceTrack.endTrackWithWarning("YMS inviteMember");
        return b;
    }

    /**
     * Same flow as inviteMember, but timed under its own key and with a fixed two-entry array.
     */
    public boolean inviteRtmp(int nCallId, String strRtmpUrl, String strDualStreamUrl, boolean bDialIn) {
        PerformanceTrack.startTrack("YMS inviteRtmp");
        // Two-element list, URL first and then the dual-stream URL. Only the URL is recorded as
        // the invited number.
        String[] ary = new String[2];

        ary[0] = strRtmpUrl;
        ary[1] = strDualStreamUrl;
        boolean b = YMSConferenceAPI.inviteMember(nCallId, ary, bDialIn);
        if (b) {
            List<InviteItem> inviteList = new ArrayList<InviteItem>();
            InviteItem item = new InviteItem();
            item.number = strRtmpUrl;
            inviteList.add(item);
            CallManager.getInstance().inviteContact(inviteList);
        }
        PerformanceTrack.endTrackWithWarning("YMS inviteRtmp");
        return b;
    }


    /**
     * Pass-through; the member string is handed to the native layer as given.
     */
    public boolean removeMember(int nCallId, String strMember) {
        return YMSConferenceAPI.removeMember(nCallId, strMember);
    }

    /**
     * Pass-through; bDisable chooses between disabling and enabling the member's speech on the
     * native side.
     */
    public boolean disableMemberSpeak(int nCallId, ConfUserData cud, boolean bDisable) {
        return YMSConferenceAPI.disableMemberSpeak(nCallId, cud, bDisable);
    }

    @Deprecated
    public boolean ignoreJoinConferenceRequest(int nCallId, int nSessionId) {
        return YMSConferenceAPI.ignoreJoinConferenceRequest(nCallId, nSessionId);
    }

    @Deprecated
    public boolean acceptJoinConferenceRequest(int nCallId, int nSessionId) {
        return YMSConferenceAPI.acceptJoinConferenceRequest(nCallId, nSessionId);
    }

    /**
     * Pass-through; the native layer fills dataRequset and the boolean reports whether the session
     * was found.
     */
    public boolean findRequestSession(int nCallId, int nSessionId, ConfRequestJoinData dataRequset) {
        return YMSConferenceAPI.findRequestSession(nCallId, nSessionId, dataRequset);
    }

    /**
     * isId is passed straight through; it picks which form of the last joined user the native
     * layer returns.
     */
    public String getConferenceLastJoineUser(int nCallId, boolean isId) {
        return YMSConferenceAPI.getConferenceLastJoineUser(nCallId, isId);
    }

    public String getConferenceLastLeaveUser(int nCallId, boolean isId) {
        return YMSConferenceAPI.getConferenceLastLeaveUser(nCallId, isId);
    }

    /**
     * The first entry is always the local user's name from CloudManager, even when the native list
     * is null. Native entries follow in their own order, reduced to their digits and skipping any
     * entry that does not match the pattern.
     */
    public String[] getMemberList(int nCallId) {
        PerformanceTrack.startTrack("YMS getMemberList");
        String strs[] = YMSConferenceAPI.getMemberList(nCallId);
        List<String> list = new ArrayList<>();

        list.add(CloudManager.getInstance().getUserName());
        if (strs != null) {
            // Requires some non-space text, a colon, digits, then at least one @, and captures the
            // digits. "sip:1234@host" gives "1234"; for "a:b:56@h" greedy backtracking still
            // captures "56"; "name@host" has no colon and is skipped.
            String strRegx = "^\\S+:(\\d+)@+";
            Pattern pattern = Pattern.compile(strRegx);
            for (String str : strs) {
                Matcher matcher = pattern.matcher(str);
                if (matcher.find()) {
                    list.add(matcher.group(1));
                }
            }
        }
        PerformanceTrack.endTrackWithWarning("YMS getMemberList");
        return list.toArray(new String[list.size()]);
    }

    /**
     * Timed pass-through; the native array is returned as is, null included.
     */
    public String[] getPreviousJoinedMemberList(int callId) {
        PerformanceTrack.startTrack("YMS getPreviousJoinedMemberList");
        String[] strs = YMSConferenceAPI.getPreviousJoinedMemberList(callId);
        PerformanceTrack.endTrackWithWarning("YMS getPreviousJoinedMemberList");
        return strs;
    }

    public boolean audioToVideo(int nCallId) {
        return YMSConferenceAPI.audioToVideo(nCallId);
    }

    public boolean videoToAudio(int nCallId) {
        return YMSConferenceAPI.videoToAudio(nCallId);
    }

    /**
     * Synchronized so that two refreshes cannot interleave their timer handling. Out-of-date
     * schedules are dropped, and a null native list gives an empty list.
     */
    public synchronized ArrayList<Meeting> getMeetingScheduleInfoList() {
        PerformanceTrack.startTrack("YMS getMeetingScheduleInfoList");
        MeetingScheduleInfo[] infos = YMSConferenceAPI.getMeetingScheduleInfoList();
        ArrayList<Meeting> rList = new ArrayList<Meeting>();
        if (infos != null) {
            // Clearing the flag lets updateMeetingState, through convertMeetingScheduleInfo, arm a
            // fresh timer for the first not-yet-started meeting in native list order. Later
            // meetings in the same pass find the flag set and skip the timer.
            mIsSettingRunnable = false;
            for (MeetingScheduleInfo meetingScheduleInfo : infos) {
                if (!meetingScheduleInfo.m_bOutOfDate) {
                    rList.add(convertMeetingScheduleInfo(meetingScheduleInfo));
                }
            }
        }
        DebugLog.i(TAG, "getMeetingScheduleInfoList size : " + rList.size());
        PerformanceTrack.endTrackWithWarning("YMS getMeetingScheduleInfoList");
        return rList;
    }

    /**
     * Detail fields come from the description. Start time, state and join flag are then
     * overwritten from the schedule, when there is one. The ids are always set from the arguments,
     * even when no description exists.
     */
    public Meeting getMeetingDesc(String strMeetingId, String strScheduleId) {
        // The description is converted first; convertMeetingDescription also runs
        // updateMeetingState, which getScheduleInfoById's values overwrite below when a schedule
        // exists.
        PerformanceTrack.startTrack("YMS getMeetingDesc");
        Meeting meeting = convertMeetingDescription(YMSConferenceAPI.getMeetingDesc(strMeetingId, strScheduleId));
        // Fetches the schedule and, inside getScheduleInfoById, the description once more; that is
        // where start time, state and join flag are derived.
        Meeting schedule = getScheduleInfoById(strMeetingId, strScheduleId);
        if (meeting == null) {
            meeting = new Meeting();
        }
        if (schedule != null) {
            meeting.setStartTime(schedule.getStartTime());
            meeting.setState(schedule.getState());
            meeting.setCanJoin(schedule.isCanJoin());
        }
        meeting.setMeetingId(strMeetingId);
        meeting.setScheduledId(strScheduleId);

        PerformanceTrack.endTrackWithWarning("YMS getMeetingDesc");
        return meeting;
    }

    /**
     * 是否支持会议功能
     */
    public boolean isSupportMeeting() {
        // Without an initialized native layer or a logged-in cloud profile, the method reports
        // false at once and sends no query.
        boolean supported = false;
        if (!NativeInit.isInited()) {
            YlLog.e(TAG, "Call isSupportMeeting native is not init!");
            return supported;
        }
        CloudProfile cp = SettingsManager.getInstance().getCloudProfile();
        if (cp == null || !cp.isLoged()) {
            DebugLog.d(TAG, "isSupportMeeting = " + supported);
            return supported;
        }
        PerformanceTrack.startTrack("YMS isSupportMeeting");

        String strParam = "";
        IsSupportMeetNowRequest isSupportMeetNowRequest = new IsSupportMeetNowRequest();
        isSupportMeetNowRequest.setParam(strParam);
        IsSupportMeetNowResponse isSupportMeetNowResponse = LogicTask.query(isSupportMeetNowRequest, IsSupportMeetNowResponse.class);
        // A null response or body leaves the answer false, so a failed query reads as "not
        // supported".
        if (isSupportMeetNowResponse != null && isSupportMeetNowResponse.getBody() != null) {
            supported = isSupportMeetNowResponse.getBody().getBEnableMeetNow();
        }
        DebugLog.d(TAG, "isSupportMeeting " + supported);

        PerformanceTrack.endTrackWithWarning("YMS isSupportMeeting");
        return supported;
    }

    /**
     * 是否支持预约会议功能
     */
    public boolean isSupportSchedule() {
        // Same gating and fallback as isSupportMeeting: false unless the native layer is
        // initialized, a cloud profile is logged in and the query returns a body.
        PerformanceTrack.startTrack("YMS isSupportSchedule");
        boolean supported = false;
        if (!NativeInit.isInited()) {
            YlLog.e(TAG, "Call isSupportSchedule native is not init!");
            return supported;
        }
        CloudProfile cp = SettingsManager.getInstance().getCloudProfile();
        if (cp == null || !cp.isLoged()) {
            DebugLog.d(TAG, "isSupportSchedule = " + supported);
            return supported;
        }
        String strParam = "";
        IsSupportShceduleRequest isSupportShceduleRequest = new IsSupportShceduleRequest();
        isSupportShceduleRequest.setParam(strParam);
        IsSupportShceduleResponse isSupportShceduleResponse = LogicTask.query(isSupportShceduleRequest, IsSupportShceduleResponse.class);
        // Only the schedule-enable flag of the body is read; a missing body keeps the false
        // default.
        if (isSupportShceduleResponse != null && isSupportShceduleResponse.getBody() != null) {
            supported = isSupportShceduleResponse.getBody().getBEnableShcedule();
        }
        DebugLog.d(TAG, "isSupportSchedule = " + supported);

        PerformanceTrack.endTrackWithWarning("YMS isSupportSchedule");
        return supported;
    }

    /**
     * Timed pass-through; the native string is returned unchanged.
     */
    public String getMeetingUriInfo() {
        PerformanceTrack.startTrack("YMS getMeetingUriInfo");
        String s = YMSConferenceAPI.getMeetingUriInfo();
        PerformanceTrack.endTrackWithWarning("YMS getMeetingUriInfo");
        return s;
    }

    /**
     * Builds the meeting from the schedule, then takes subject, number and focus URI from the
     * description when there is one. Times here are in seconds and are compared with the current
     * time divided by 1000. Returns null when there is no schedule.
     */
    public Meeting getScheduleInfoById(String strMeetingId, String strScheduleId) {
        // The schedule gives ids, times, expiry and ignore flag through convertMeetingSchedule,
        // which does not compute state; state and join flag are derived below.
        PerformanceTrack.startTrack("YMS getScheduleInfoById");
        MeetingSchedule meetingSchedule = YMSConferenceAPI.getScheduleInfoById(strMeetingId, strScheduleId);
        Meeting meeting = convertMeetingSchedule(meetingSchedule);
        if (meeting != null) {
            // 重新设置描述里的参数
            MeetingDescript descript = YMSConferenceAPI.getMeetingDesc(strMeetingId, strScheduleId);
            if (descript != null) {
                meeting.setTitle(descript.m_strSubject);
                meeting.setNumber(descript.m_strNumber);
                meeting.setFoucusUri(descript.m_strFocusUri);
            }
            boolean isStart = false;
            // Seconds until the start, and zero or less once it has begun. Begin at 1000 s: at 940
            // s this is 60, so not started; at 1000 s it is 0, so started.
            long secondTime = (meetingSchedule.m_timeBegin - System.currentTimeMillis() / 1000);
            if (secondTime <= 0) {
                isStart = true;
            }
            boolean isEnd = false;
            // Strictly later than the end, so at exactly the end second the meeting still counts
            // as not ended.
            if (System.currentTimeMillis() / 1000 > meetingSchedule.m_timeEnd) {
                isEnd = true;
            }

            if (isEnd) {
                meeting.setState(Meeting.STATE_OUT_DATE);
                meeting.setCanJoin(false);
            } else {
                meeting.setState(isStart ? Meeting.STATE_START : Meeting.STATE_NOT_START);
                // Integer division truncates toward zero: 599 s gives 9 minutes, joinable when the
                // creation lead is 10 or more. Once started, the quotient is zero or negative, so
                // a lead of 1 or more always allows joining. Without a description there is no
                // lead, nor a number to join by.
                meeting.setCanJoin(descript != null && secondTime / 60 < descript.m_nCreationMinutesBeforeStart);
            }
        }
        PerformanceTrack.endTrackWithWarning("YMS getScheduleInfoById");
        return meeting;
    }

    /**
     * Timed pass-through returning the native unread count.
     */
    public int getUnreadScheduleCnt() {
        PerformanceTrack.startTrack("YMS getUnreadScheduleCnt");
        int i = YMSConferenceAPI.getUnreadScheduleCnt();
        PerformanceTrack.endTrackWithWarning("YMS getUnreadScheduleCnt");
        return i;
    }

    /**
     * Timed pass-through; the native layer marks this meeting and schedule pair as read and
     * reports whether it did.
     */
    public boolean setMeetingToReaded(String strMeetingId, String strScheduleId) {
        PerformanceTrack.startTrack("YMS setMeetingToReaded");
        boolean b = YMSConferenceAPI.setMeetingToReaded(strMeetingId, strScheduleId);
        PerformanceTrack.endTrackWithWarning("YMS setMeetingToReaded");
        return b;
    }

    /**
     * Timed pass-through; the native layer records the ignore, which isIgnoreScheduleRemind later
     * reads from the schedule's ignore flag.
     */
    public boolean ignoreThisSchedule(String strMeetingId, String strScheduleId) {
        PerformanceTrack.startTrack("YMS ignoreThisSchedule");
        boolean b = YMSConferenceAPI.ignoreThisSchedule(strMeetingId, strScheduleId);
        PerformanceTrack.endTrackWithWarning("YMS ignoreThisSchedule");
        return b;
    }

    /**
     * Reads the ignore flag straight from the native schedule. When there is no schedule for the
     * pair, it returns false.
     */
    public boolean isIgnoreScheduleRemind(String strMeetingId, String strScheduleId) {
        PerformanceTrack.startTrack("YMS isIgnoreScheduleRemind");
        boolean b = false;
        MeetingSchedule meetingSchedule = YMSConferenceAPI.getScheduleInfoById(strMeetingId, strScheduleId);
        if (meetingSchedule != null) {
            b = meetingSchedule.m_bIgnoreShcedule;
        } else {
            PerformanceTrack.endTrackWithWarning("YMS isIgnoreScheduleRemind");
        }
        return b;
    }

    /**
     * Maps each history entry one to one, keeping the response order. A null response, body or
     * list gives an empty list rather than null.
     */
    public List<ConferenceHistory> getConfIDHistory() {
        GetConfIDHistoryResponse getConfIDHistoryResponse = LogicManager.getConfIDHistory();
        List<ConferenceHistory> conferenceHistoryList = new ArrayList<ConferenceHistory>();
        if (getConfIDHistoryResponse != null && getConfIDHistoryResponse.getBody() != null && getConfIDHistoryResponse.getBody().getList() != null) {
            List<GetConfIDHistoryResponse.Body.List> list = getConfIDHistoryResponse.getBody().getList();
            for (GetConfIDHistoryResponse.Body.List l : list) {
                ConferenceHistory conferenceHistory = new ConferenceHistory();
                conferenceHistory.setConfId(l.getStrConfId());
                conferenceHistory.setOpenCamera(l.getBOpenCamera());
                conferenceHistory.setPassword(l.getStrPassword());
                conferenceHistory.setServer(l.getStrServer());
                conferenceHistory.setOpenMic(l.getBOpenMic());
                conferenceHistory.setType(l.getStrServerType());
                conferenceHistoryList.add(conferenceHistory);
            }
        }
        return conferenceHistoryList;
    }

    /**
     * Fire and forget; the response is ignored, so the caller cannot tell whether the entry was
     * removed.
     */
    public void deleteConfIDHistory(String id) {
        LogicManager.deleteConfIDHistory(id);
    }

    /**
     * Returns -1 unless the response exists, its result type is exactly "resultType::SUCCESS" and
     * it carries a body; only then is the call id from the body returned.
     */
    public int joinConfByConfID(String strConfID, String strPassword, String strName, String strServer, boolean bOpenCamera, boolean bOpenMic, String serverType) {
        int callId = -1;
        JoinConfByConfIDResponse joinConfByConfIDResponse = LogicManager.joinConfByConfID(strConfID, strPassword, strName, strServer, bOpenCamera, bOpenMic, serverType);
        if (joinConfByConfIDResponse != null && "resultType::SUCCESS".equals(joinConfByConfIDResponse.getResult().getType()) && joinConfByConfIDResponse.getBody() != null) {
            DebugLog.d(TAG, "callId = " + joinConfByConfIDResponse.getBody().getCallID());
            callId = joinConfByConfIDResponse.getBody().getCallID();
        }
        return callId;
    }

    /**
     * The model id is the meeting id joined directly to the schedule id. Native times are seconds
     * and are stored as milliseconds, so a begin of 90 becomes 90000. The last step,
     * updateMeetingState, may arm the start timer.
     */
    private Meeting convertMeetingScheduleInfo(MeetingScheduleInfo meetingScheduleInfo) {

        Meeting meeting = new Meeting();

        meeting.setId(meetingScheduleInfo.m_strMeetingId + meetingScheduleInfo.m_strScheduleId);
        meeting.setMeetingId(meetingScheduleInfo.m_strMeetingId);
        meeting.setScheduledId(meetingScheduleInfo.m_strScheduleId);

        // updateMeetingState compares these with System.currentTimeMillis, so storing them in
        // milliseconds is needed before it runs.
        meeting.setStartTime(meetingScheduleInfo.m_timeBegin * 1000);
        meeting.setEndTime(meetingScheduleInfo.m_timeEnd * 1000);

        meeting.setTitle(meetingScheduleInfo.m_strSubject);
        meeting.setOrganizer(meetingScheduleInfo.m_strOrganizer);
        meeting.setExpire(meetingScheduleInfo.m_bOutOfDate);

        meeting.setNumber(meetingScheduleInfo.m_strNumber);
        meeting.setFoucusUri(meetingScheduleInfo.m_strFocusUri);
        meeting.setAttendePin(meetingScheduleInfo.m_strAttendePin);
        meeting.setPresenterPin(meetingScheduleInfo.m_strPresenterPin);
        meeting.setLastUpdateTime(meetingScheduleInfo.m_timeLastUpdate * 1000);
        meeting.setReminderMinutesBeforeStart(meetingScheduleInfo.m_nReminderMinutesBeforeStart);
        meeting.setCreationMinutesBeforeStart(meetingScheduleInfo.m_nCreationMinutesBeforeStart);
        meeting.setNew(meetingScheduleInfo.m_bUnread);
        updateMeetingState(meeting);
        return meeting;
    }

    /**
     * Works from the Meeting's millisecond start and end times. The gap to the start is truncated
     * to whole seconds, so a start 500 ms away gives 0 and already counts as started. A meeting
     * counts as ended only when the current time is past its end.
     */
    public void updateMeetingState(Meeting meeting) {
        boolean isStart = false;
        long secondTime = (meeting.getStartTime() - System.currentTimeMillis()) / 1000;
        if (secondTime <= 0) {
            isStart = true;
        }
        boolean isEnd = false;
        if (System.currentTimeMillis() > meeting.getEndTime()) {
            isEnd = true;
        }
        if (isEnd) {
            meeting.setState(Meeting.STATE_OUT_DATE);
            meeting.setCanJoin(false);
        } else {
            // The timer is armed only for a future meeting and only when none is pending, so at
            // most one start message is queued at a time.
            if (!isStart && !mIsSettingRunnable) {
                mIsSettingRunnable = true;
                // Drops any older start message still queued, for example after
                // getMeetingScheduleInfoList cleared the flag while a message was pending, so only
                // the newest one fires.
                mHandler.removeMessages(MSG_MEETING_START);
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("MeetingId", meeting.getMeetingId());
                bundle.putString("ScheduledId", meeting.getScheduledId());
                msg.setData(bundle);
                msg.what = MSG_MEETING_START;
                // The delay is the truncated seconds turned back into milliseconds, so for a start
                // 90.5 s away the message is due in 90000 ms, a little before the exact start.
                mHandler.sendMessageDelayed(msg, secondTime * 1000);
            }
            meeting.setState(isStart ? Meeting.STATE_START : Meeting.STATE_NOT_START);
            // Whole minutes to the start against the creation lead: 540 s gives 9, joinable with a
            // lead of 10; 650 s gives 10, not joinable. Once started, the quotient is zero or
            // less, so any positive lead allows joining.
            meeting.setCanJoin(secondTime / 60 < meeting.getCreationMinutesBeforeStart());
        }
    }

    /**
     * A null schedule gives null, which getScheduleInfoById uses to report that no schedule
     * exists. Only ids, times, expiry and the ignore flag are copied.
     */
    private Meeting convertMeetingSchedule(MeetingSchedule meetingSchedule) {
        Meeting meeting = null;
        if (meetingSchedule != null) {
            meeting = new Meeting();
            meeting.setId(meetingSchedule.m_strMeetingId + meetingSchedule.m_strScheduleId);
            meeting.setMeetingId(meetingSchedule.m_strMeetingId);
            meeting.setScheduledId(meetingSchedule.m_strScheduleId);

            // Seconds become milliseconds here too, so the model always holds milliseconds.
            meeting.setStartTime(meetingSchedule.m_timeBegin * 1000);
            meeting.setEndTime(meetingSchedule.m_timeEnd * 1000);
            meeting.setExpire(meetingSchedule.m_bOutOfDate);
            meeting.setIgnoreRemind(meetingSchedule.m_bIgnoreShcedule);
        }
        return meeting;
    }

    /**
     * A null description gives null. The member list is always set, and is empty when the native
     * list is null, so callers do not need a null check there.
     */
    private Meeting convertMeetingDescription(MeetingDescript meetingDescript) {
        Meeting meeting = null;
        if (meetingDescript != null) {
            meeting = new Meeting();
            meeting.setHasData(meetingDescript.m_bHasData);
            // 主题
            meeting.setTitle(meetingDescript.m_strSubject);
            // 主持人
            meeting.setOrganizer(meetingDescript.m_strOrganizer);

            meeting.setNumber(meetingDescript.m_strNumber);
            meeting.setFoucusUri(meetingDescript.m_strFocusUri);
            meeting.setAttendePin(meetingDescript.m_strAttendePin);
            meeting.setPresenterPin(meetingDescript.m_strPresenterPin);
            meeting.setLastUpdateTime(meetingDescript.m_timeLastUpdate);
            meeting.setReminderMinutesBeforeStart(meetingDescript.m_nReminderMinutesBeforeStart);
            meeting.setCreationMinutesBeforeStart(meetingDescript.m_nCreationMinutesBeforeStart);
            ArrayList<MeetingMember> memberArrayList = new ArrayList<>();
            if (meetingDescript.m_listMember != null) {
                for (YMSMemberData ymsMemberData : meetingDescript.m_listMember) {
                    MeetingMember meetingMember = new MeetingMember();
                    meetingMember.setName(ymsMemberData.m_strName);
                    meetingMember.setRole(ymsMemberData.m_strRole);
                    meetingMember.setId(ymsMemberData.m_strId);
                    memberArrayList.add(meetingMember);
                }
            }
            meeting.setMemberList(memberArrayList);
            meeting.setPattern(meetingDescript.m_ePattern);
            meeting.setDailyType(meetingDescript.m_iDailyType);
            meeting.setDayOfMonth(meetingDescript.m_iDayOfMonth);
            meeting.setDayOfWeek(meetingDescript.m_eDayOfWeek);
            // Each character is read as one digit, so "135" becomes [1, 3, 5]. A character that is
            // not a digit makes Integer.valueOf throw NumberFormatException. An empty or null
            // string leaves the days unset.
            if (!TextUtils.isEmpty(meetingDescript.m_listDaysOfWeeks)) {
                char[] chars = meetingDescript.m_listDaysOfWeeks.toCharArray();
                int[] daysOfWeeks = new int[chars.length];
                for (int i = 0; i < chars.length; i++) {
                    char c = chars[i];
                    daysOfWeeks[i] = Integer.valueOf(String.valueOf(c));
                }
                meeting.setDaysOfWeeks(daysOfWeeks);
            }
            meeting.setDayOfWeekIndex(meetingDescript.m_iDayOfWeekIndex);
            meeting.setInterval(meetingDescript.m_iInterval);
            meeting.setMonthOfYear(meetingDescript.m_iMonthOfYear);
            meeting.setRecurrenceRange(meetingDescript.m_iRecurrenceRange);
            meeting.setHasNoEndDate(meetingDescript.m_bHasNoEndDate);
            meeting.setOccurrences(meetingDescript.m_iOccurrences);
            meeting.setRangeStartDate(meetingDescript.m_strRangeStartDate);
            meeting.setRangeEndDate(meetingDescript.m_strRangeEndDate);
            meeting.setNote(meetingDescript.m_strNote);
            // Locations are joined with a full-width comma and no spaces, so ["A", "B"] becomes
            // "A，B". With no locations the address stays unset.
            if (meetingDescript.m_listLocations != null && meetingDescript.m_listLocations.length > 0) {
                StringBuilder stringBuilder = new StringBuilder("");
                for (int i = 0; i < meetingDescript.m_listLocations.length; i++) {
                    if (i == 0) {
                        stringBuilder.append(meetingDescript.m_listLocations[i]);
                    } else {
                        stringBuilder.append("，").append(meetingDescript.m_listLocations[i]);
                    }
                }
                meeting.setAddress(stringBuilder.toString());
            }
            // This method does not set start or end times, so the state computed here comes from
            // whatever the new Meeting holds. getMeetingDesc overwrites it from the schedule when
            // there is one.
            updateMeetingState(meeting);
        }
        return meeting;
    }

    /**
     * Null when the native layer has no property for this call id; otherwise a new MeetingSession
     * filled by convert.
     */
    public MeetingSession getMeetingSession(int callId) {
        PerformanceTrack.startTrack("YMS getMeetingSession");
        dataConfCallProperty dataConfCall = YMSConferenceAPI.getConfCallProperty(callId);
        MeetingSession meetingSession;
        if (dataConfCall == null) {
            meetingSession = null;
        } else {
            meetingSession = new MeetingSession();
            convert(dataConfCall, meetingSession);
            PerformanceTrack.endTrackWithWarning("YMS getMeetingSession");
        }
        return meetingSession;
    }

    /**
     * Copies the native call property field by field. The invite and member arrays are assigned by
     * reference rather than rebuilt.
     */
    private void convert(dataConfCallProperty dataConfCall, MeetingSession meetingSession) {
        meetingSession.mLastJoinedUser = dataConfCall.m_strLastJoinedUser;
        meetingSession.mLastLeaveUser = dataConfCall.m_strLastLeaveUser;
        meetingSession.mLastJoinedUserId = dataConfCall.m_strLastJoinedID;
        meetingSession.mLastLeaveUserId = dataConfCall.m_strLastLeaveID;

        meetingSession.mSubject = dataConfCall.m_strSubject;
        meetingSession.mNumber = dataConfCall.m_strNumber;
        meetingSession.mUri = dataConfCall.m_strUri;
        meetingSession.mMcuUri = dataConfCall.m_strMcuUri;
        meetingSession.mOrganizerUri = dataConfCall.m_strOrganizerUri;
        meetingSession.mOrganizer = dataConfCall.m_strOrganizer;
        meetingSession.mOrganizerStaffId = dataConfCall.m_strOrganizerUID;
        meetingSession.mInviter = dataConfCall.m_strInviter;
        meetingSession.mJoinPassword = dataConfCall.m_strJoinPassword;

        // mMe is always created, so callers can read it without a null check. When the native self
        // data is missing, its fields keep their defaults and an error is logged.
        meetingSession.mMe = new MeetingSession.MeetingMember();
        if (dataConfCall.m_dataMe != null) {

            meetingSession.mMe.mRole = dataConfCall.m_dataMe.m_iRoleUser;
            meetingSession.mMe.mJoinState = dataConfCall.m_dataMe.m_iStaJoin;
            meetingSession.mMe.mName = dataConfCall.m_dataMe.m_strName;
            meetingSession.mMe.mUri = dataConfCall.m_dataMe.m_strUri;
            meetingSession.mMe.mId = dataConfCall.m_dataMe.m_strId;
            meetingSession.mMe.mAudioId = dataConfCall.m_dataMe.m_nAudioId;
            meetingSession.mMe.mAudioMute = dataConfCall.m_dataMe.m_bAudioMute;
            meetingSession.mMe.mRequestSpeak = dataConfCall.m_dataMe.m_bRequestSpeak;
            meetingSession.mMe.mMuteByServer = dataConfCall.m_dataMe.m_bMuteByServer;
            meetingSession.mMe.mLecturer = dataConfCall.m_dataMe.m_bLecturer;
            meetingSession.mMe.mMuteSpeakerByServer = dataConfCall.m_dataMe.m_bMuteSpeakerByServer;
            meetingSession.mMe.mStaffId = dataConfCall.m_dataMe.m_strUserUID;
        } else {
            DebugLog.e(TAG, "dataConfCallProperty.m_dataMe is null!");
        }

        meetingSession.mInviteMemberList = dataConfCall.m_listInviteMember;
        meetingSession.mListMember = dataConfCall.m_listMember;
        meetingSession.mConferencePattern = dataConfCall.m_iConferencePattern;

        if (dataConfCall.m_listRequstJoin != null) {
            // The array matches the native length. A null native entry leaves a null slot at the
            // same index, so indices line up with the native list. When the native list is null,
            // mRequstJoinList is not assigned.
            meetingSession.mRequstJoinList = new MeetingSession.RequestJoinUser[dataConfCall.m_listRequstJoin.length];
            for (int i = 0; i < dataConfCall.m_listRequstJoin.length; i++) {
                ConfRequestJoinData confRequestJoinData = dataConfCall.m_listRequstJoin[i];
                if (confRequestJoinData != null) {
                    MeetingSession.RequestJoinUser requestJoinUser = new MeetingSession.RequestJoinUser();
                    requestJoinUser.mSessionId = confRequestJoinData.m_nSessionId;
                    requestJoinUser.mUserName = confRequestJoinData.m_strUserName;
                    meetingSession.mRequstJoinList[i] = requestJoinUser;
                }
            }
        }
    }

    /**
     * Called by the native layer and by mHandler for timer-fired starts. MSG_GET_SCHEDULE_FAIL
     * goes only to onGetScheduleFail; every other msgID is forwarded unchanged with its ids to
     * onYMSMeetingChanged.
     */
    @Override
    public void OnYMSMeetingChanged(String msgID, String meetID, String scheduleID) {
        DebugLog.i(TAG, "OnYMSMeetingChanged msgID = " + msgID + " meetID = " + meetID + " scheduleID = " + scheduleID);
        if (MeetingListener.MSG_GET_SCHEDULE_FAIL.equals(msgID)) {
            for (MeetingListener lsnr : mMeetingListeners) {
                lsnr.onGetScheduleFail();
            }
        } else {
            for (MeetingListener lsnr : mMeetingListeners) {
                lsnr.onYMSMeetingChanged(msgID, meetID, scheduleID);
            }
        }
    }

    /**
     * Logs the call id, then returns the native result code unchanged.
     */
    public int finishConference(int callId) {
        DebugLog.i(TAG, "finishConference : " + callId);
        PerformanceTrack.startTrack("YMS finishConference");
        int result = YMSConferenceAPI.finishConference(callId);

        PerformanceTrack.endTrackWithWarning("YMS finishConference");
        return result;
    }

    /**
     * Uses the call cached by CallManager; with no cached session, a failed response, or a null
     * body or list it returns an empty list. Members whose join state is "CJS_DISCONNECTED", and
     * entries that ModelUtil cannot convert, are left out.
     */
    public List<MeetMember> getMeetingMemberList() {
        CallSession cs = mCallManager.getCacheSession();
        List<MeetMember> memberInfoList = new ArrayList<MeetMember>();

        if (cs == null) {
            DebugLog.e(TAG, "getMeetingMemberList CallSession is null");
            return memberInfoList;
        }
        GetMemberInfoListResponse getMemberInfoListResponse = LogicManager.getMemberInfoList(cs.getId());
        // Only the else branch acts: a response that is not a success ends the method with the
        // empty list.
        if (ModelUtil.isSuccess(getMemberInfoListResponse)) {

        } else {
            return memberInfoList;
        }
        if (getMemberInfoListResponse.getBody() == null) {
            return memberInfoList;
        }
        if (getMemberInfoListResponse.getBody().getMemberInfoList() == null) {
            return memberInfoList;
        }
        List<GetMemberInfoListResponse.Body.MemberInfoList> memberInfos = getMemberInfoListResponse.getBody()
                .getMemberInfoList();
        for (GetMemberInfoListResponse.Body.MemberInfoList meetingMember : memberInfos) {
            MeetMember convertMeetingMember = ModelUtil.convertMeetingMember(meetingMember);
            if (convertMeetingMember != null && !"CJS_DISCONNECTED".equals(convertMeetingMember.staJoin)) {
                memberInfoList.add(convertMeetingMember);
            }
        }

        return memberInfoList;
    }

    /**
     * Returns null when there is no cached session, the member list cannot be read or no member
     * has the id.
     */
    public MeetMember getMeetingMember(String userId) {
        CallSession cs = mCallManager.getCacheSession();

        if (cs == null) {
            DebugLog.e(TAG, "getMeetingMember CallSession is null");
            return null;
        }
        GetMemberInfoListResponse getMemberInfoListResponse = LogicManager.getMemberInfoList(cs.getId());
        if (ModelUtil.isSuccess(getMemberInfoListResponse)) {

        } else {
            return null;
        }
        if (getMemberInfoListResponse.getBody() == null) {
            return null;
        }
        if (getMemberInfoListResponse.getBody().getMemberInfoList() == null) {
            return null;
        }
        List<GetMemberInfoListResponse.Body.MemberInfoList> memberInfos = getMemberInfoListResponse.getBody()
                .getMemberInfoList();
        // Unlike getMeetingMemberList, disconnected members are not skipped here, and the first
        // member whose id matches wins. TextUtils.equals also matches a null userId with a null
        // id.
        for (GetMemberInfoListResponse.Body.MemberInfoList meetingMember : memberInfos) {
            MeetMember convertMeetingMember = ModelUtil.convertMeetingMember(meetingMember);
            if (convertMeetingMember != null && TextUtils.equals(userId, convertMeetingMember.id)) {
                return convertMeetingMember;
            }
        }
        return null;
    }

    /**
     * Sends the whole list in one request for the cached call; false without a cached session or
     * when the response is not a success.
     */
    public boolean allowSpeakerRequest(ArrayList<String> userList, boolean allow) {
        CallSession cs = mCallManager.getCacheSession();

        if (cs == null) {
            DebugLog.e(TAG, "getMeetingMemberList CallSession is null");
            return false;
        }
        AllowSpeakerRequestResponse allowSpeakerRequestResponse = LogicManager.allowSpeak(cs.getId(), allow, userList);
        return ModelUtil.isSuccess(allowSpeakerRequestResponse);
    }

    /**
     * Wraps one id in a list; a null or empty id returns false without sending a request.
     */
    public boolean allowSpeakerRequest(String userId, boolean allow) {
        if (TextUtils.isEmpty(userId)) {
            DebugLog.e(TAG, "allowSpeakerRequest userId is null");
            return false;
        }
        ArrayList<String> list = new ArrayList<String>();
        list.add(userId);
        return allowSpeakerRequest(list, allow);
    }

    /**
     * Uses the callId given by the caller rather than the cached session, so it works even when no
     * session is cached.
     */
    public boolean cancelInvite(int callId) {
        CancelInviteResponse cancelInviteResponse = LogicManager.cancelInvite(callId);
        return ModelUtil.isSuccess(cancelInviteResponse);
    }

    /**
     * Same single-id wrapper pattern as allowSpeakerRequest: an empty id returns false and nothing
     * is sent.
     */
    public boolean disableMemberSpeaker(String userId, boolean mute) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        ArrayList<String> list = new ArrayList<String>();
        list.add(userId);
        return disableMemberSpeaker(list, mute);
    }

    /**
     * mute is passed as is; false without a cached session or when the response is not a success.
     */
    public boolean disableMemberSpeaker(ArrayList<String> userList, boolean mute) {
        CallSession cs = mCallManager.getCacheSession();

        if (cs == null) {
            DebugLog.e(TAG, "disableMemberSpeaker CallSession is null");
            return false;
        }
        DebugLog.e(TAG, "disableMemberSpeaker");
        DisableMemberSpeakerResponse disableMemberSpeakerResponse = LogicManager.disableMemberSpeaker(cs.getId(), userList, mute);
        return ModelUtil.isSuccess(disableMemberSpeakerResponse);
    }

    /**
     * Same filtering and empty-list fallbacks as getMeetingMemberList, but reads the change-info
     * request, so it returns only what that request reports, not the full roster.
     */
    public List<MeetMember> getChangeMemberInfo() {
        CallSession cs = mCallManager.getCacheSession();
        List<MeetMember> memberInfoList = new ArrayList<MeetMember>();
        if (cs == null) {
            DebugLog.e(TAG, "getMeetingMemberList CallSession is null");
            return memberInfoList;
        }
        DebugLog.e(TAG, "getChangeMemberInfo");
        GetChangeMemberInfoResponse getChangeMemberInfoResponse = LogicManager.getChangeMemberInfo(cs.getId());
        if (ModelUtil.isSuccess(getChangeMemberInfoResponse)) {

        } else {
            return memberInfoList;
        }
        if (getChangeMemberInfoResponse.getBody() == null
                || getChangeMemberInfoResponse.getBody().getMemberInfoList() == null) {
            return memberInfoList;
        }
        List<GetChangeMemberInfoResponse.Body.MemberInfoList> infoList = getChangeMemberInfoResponse.getBody().getMemberInfoList();
        for (GetChangeMemberInfoResponse.Body.MemberInfoList memberInfo : infoList) {
            MeetMember convertMeetingMember = ModelUtil.convertMeetingMember(memberInfo);
            if (convertMeetingMember != null && !"CJS_DISCONNECTED".equals(convertMeetingMember.staJoin)) {
                memberInfoList.add(convertMeetingMember);
            }
        }

        return memberInfoList;
    }

    /**
     * index is passed straight to the request. An empty list is returned on no session, a failed
     * response or a null body.
     */
    public List<ConferenceMessage> getConferenceMsgList(int index) {
        CallSession cs = mCallManager.getCacheSession();
        List<ConferenceMessage> conferenceMessageList = new ArrayList<ConferenceMessage>();

        if (cs == null) {
            DebugLog.e(TAG, "getMeetingMemberList CallSession is null");
            return conferenceMessageList;
        }
        DebugLog.e(TAG, "getConferenceMsgList");
        GetConfMsgListResponse getConfMsgListResponse = LogicManager.getConfMsgList(cs.getId(), index);
        if (ModelUtil.isSuccess(getConfMsgListResponse)) {

        } else {
            return conferenceMessageList;
        }
        if (getConfMsgListResponse.getBody() == null) {
            return conferenceMessageList;
        }
        // Holds the formatted time of the latest header. A message gets a header only when its
        // formatted time differs from it; times formatting to X, X, Y give true, false, true.
        String lastHeaderTime = "";
        if (getConfMsgListResponse.getBody().getConfMsgList() != null && getConfMsgListResponse.getBody().getConfMsgList().size() > 0) {

            List<GetConfMsgListResponse.Body.ConfMsgList> msgList = getConfMsgListResponse.getBody().getConfMsgList();
            for (GetConfMsgListResponse.Body.ConfMsgList confMsgList : msgList) {
                ConferenceMessage conferenceMessage = ModelUtil.convertConferenceMessage(confMsgList);
                if (conferenceMessage != null) {
                    if (TimeUtils.getDateAndTime(conferenceMessage.getBornTime()).equals(lastHeaderTime)) {
                        conferenceMessage.setHeaderTime(false);
                    } else {
                        conferenceMessage.setHeaderTime(true);
                        lastHeaderTime = TimeUtils.getDateAndTime(conferenceMessage.getBornTime());
                    }
                    conferenceMessageList.add(conferenceMessage);
                }
            }
        }

        return conferenceMessageList;
    }

    /**
     * An empty number returns an empty list at once. Each non-null department name is localized
     * through ContactManager with its i18n key, in response order.
     */
    public List<String> getDepartByNumber(String strNumber) {

        if (TextUtils.isEmpty(strNumber)) {
            return new ArrayList<String>();
        }
        DebugLog.e(TAG, "getDepartByNumber");
        GetDepartByNumberResponse getDepartByNumberResponse = LogicManager.getDepartByNumber(strNumber);
        if (!ModelUtil.isSuccess(getDepartByNumberResponse) || getDepartByNumberResponse.getBody() == null
                || getDepartByNumberResponse.getBody().getDepartments() == null) {
            return new ArrayList<String>();
        }

        List<String> names = new ArrayList<String>();
        List<GetDepartByNumberResponse.Body.Departments> bodyList = getDepartByNumberResponse.getBody().getDepartments();

        for (GetDepartByNumberResponse.Body.Departments department : bodyList) {
            if (department != null) {
                names.add(ContactManager.localizeDepartName(department.getName(), department.getI18nKey()));
            }
        }
        return names;

    }

    /**
     * Sends the lock request only; mConfLock is not touched here, so getConfLock changes only
     * after updateConfGlobal runs.
     */
    public boolean lockConference(boolean bLock) {
        CallSession cs = mCallManager.getCacheSession();

        if (cs == null) {
            DebugLog.e(TAG, "lockConference CallSession is null");
            return false;
        }
        DebugLog.e(TAG, "lockConference callid :" + cs.getId() + " " + bLock);
        LockConferenceResponse lockConferenceResponse = LogicManager.lockConference(cs.getId(), bLock);
        return ModelUtil.isSuccess(lockConferenceResponse);
    }

    /**
     * Takes the list as given; unlike its neighbours it has no single-id overload with an empty-id
     * check.
     */
    public boolean memberSilence(ArrayList<String> userList, boolean silence) {
        CallSession cs = mCallManager.getCacheSession();
        if (cs == null) {
            DebugLog.e(TAG, "memberSilence CallSession is null");
            return false;
        }
        DebugLog.e(TAG, "memberSilence");
        MemberSilenceResponse memberSilenceResponse = LogicManager.memberSilence(cs.getId(), userList, silence);
        return ModelUtil.isSuccess(memberSilenceResponse);
    }

    /**
     * Single-id wrapper; an empty id returns false, otherwise the list version decides.
     */
    public boolean modifyConfRole(String userId, String role) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        ArrayList<String> list = new ArrayList<String>();
        list.add(userId);
        return modifyConfRole(list, role);
    }

    /**
     * Applies one role string to every id in the list in one request for the cached call.
     */
    public boolean modifyConfRole(ArrayList<String> userList, String role) {
        CallSession cs = mCallManager.getCacheSession();

        if (cs == null) {
            DebugLog.e(TAG, "modifyConfRole CallSession is null");
            return false;
        }

        DebugLog.e(TAG, "modifyConfRole");
        ModifyConfRoleResponse modifyConfRoleResponse = LogicManager.modifyConfRole(cs.getId(), userList, role);
        return ModelUtil.isSuccess(modifyConfRoleResponse);
    }

    /**
     * Single-id wrapper; an empty id returns false before any session lookup.
     */
    public boolean muteMemberVideo(String userId, boolean mute) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        ArrayList<String> list = new ArrayList<String>();
        list.add(userId);
        return muteMemberVideo(list, mute);
    }

    /**
     * False without a cached session or when the response is not a success.
     */
    public boolean muteMemberVideo(ArrayList<String> userList, boolean mute) {
        CallSession cs = mCallManager.getCacheSession();

        if (cs == null) {
            DebugLog.e(TAG, "muteMemberVideo CallSession is null");
            return false;
        }

        DebugLog.e(TAG, "muteMemberVideo");
        MuteMemberVideoResponse memberVideoResponse = LogicManager.muteMemberVideo(cs.getId(), userList, mute);
        return ModelUtil.isSuccess(memberVideoResponse);
    }

    /**
     * Single-id wrapper; an empty id returns false and no request is sent.
     */
    public boolean removeConfMember(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        ArrayList<String> list = new ArrayList<String>();
        list.add(userId);
        return removeConfMember(list);
    }

    /**
     * Removes all listed ids in one request for the cached call; the boolean is the response's
     * success.
     */
    public boolean removeConfMember(ArrayList<String> userList) {
        CallSession cs = mCallManager.getCacheSession();

        if (cs == null) {
            DebugLog.e(TAG, "removeConfMember CallSession is null");
            return false;
        }

        DebugLog.e(TAG, "removeConfMember");
        RemoveConfMemberResponse removeConfMember = LogicManager.removeConfMember(cs.getId(), userList);
        return ModelUtil.isSuccess(removeConfMember);
    }

    /**
     * Single-id wrapper; an empty id returns false and no request is sent.
     */
    public boolean setMemberLecturer(String userId, boolean lecturer) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        ArrayList<String> list = new ArrayList<String>();
        list.add(userId);
        return setMemberLecturer(list, lecturer);
    }

    /**
     * lecturer chooses whether the flag is set or cleared for every listed id in one request.
     */
    public boolean setMemberLecturer(ArrayList<String> userList, boolean lecturer) {
        CallSession cs = mCallManager.getCacheSession();

        if (cs == null) {
            DebugLog.e(TAG, "setMemberLecturer CallSession is null");
            return false;
        }

        DebugLog.e(TAG, "setMemberLecturer");
        SetMemberLecturerResponse memberLecturerResponse = LogicManager.setMemberLecturer(cs.getId(), userList, lecturer);
        return ModelUtil.isSuccess(memberLecturerResponse);
    }

    /**
     * Returns null when there is no cached session, the response is not a success, or the body or
     * its time info is missing. Only when all are present does the new object get the four time
     * fields.
     */
    public ConferenceTimeInfo getConferenceTimeInfo() {
        CallSession cs = mCallManager.getCacheSession();

        if (cs == null) {
            DebugLog.e(TAG, "getConferenceTimeInfo CallSession is null");
            return null;
        }

        DebugLog.e(TAG, "setMemberLecturer");
        GetConfTimeInfoResponse timeInfoResponse = LogicManager.getConfTimeInfo(cs.getId());
        ConferenceTimeInfo conferenceTimeInfo = new ConferenceTimeInfo();
        if (ModelUtil.isSuccess(timeInfoResponse)) {

        } else {
            return null;
        }
        if (timeInfoResponse.getBody() == null) {
            return null;
        }
        if (timeInfoResponse.getBody().getConfTimeInfo() == null) {
            return null;
        }
        DebugLog.d(TAG, "[begin time:" + timeInfoResponse.getBody().getConfTimeInfo().getBookStartTime() + "]");
        DebugLog.d(TAG, "[end time:" + timeInfoResponse.getBody().getConfTimeInfo().getBookEndTime() + "]");
        conferenceTimeInfo.setBookEndTime(timeInfoResponse.getBody().getConfTimeInfo().getBookEndTime());
        conferenceTimeInfo.setBookStartTime(timeInfoResponse.getBody().getConfTimeInfo().getBookStartTime());
        conferenceTimeInfo.setHasTime(timeInfoResponse.getBody().getConfTimeInfo().getBHasTime());
        conferenceTimeInfo.setStartTime(timeInfoResponse.getBody().getConfTimeInfo().getStartTime());

        return conferenceTimeInfo;
    }

    /**
     * Always returns a non-null info. The two requests are independent: resource fields are filled
     * only when the first succeeds, and the RTMP URL only when the second does.
     */
    public ServicePropertiesInfo getServicePropertiesInfo(int callId) {

        ServicePropertiesInfo info = new ServicePropertiesInfo();

        GetMeetingResourceInfoResponse getMeetingResourceInfoResponse = LogicManager.getMeetingResourceInfo();
        if (ModelUtil.isSuccess(getMeetingResourceInfoResponse)) {
            ServicePropertiesInfo.covert(getMeetingResourceInfoResponse, info);
        }

        GetConfShareInfoResponse response = LogicManager.getConfRTMPInfo(callId);

        if (ModelUtil.isSuccess(response)) {

            if (response.getBody().getShareInfo() != null && response.getBody().getShareInfo().getListRTMP() != null) {

                List<GetConfShareInfoResponse.Body.ShareInfo.ListRTMP> rtmpList = response.getBody().getShareInfo().getListRTMP();
                // Every entry is visited and each non-empty web share URL overwrites the previous
                // one, so the last wins: entries u1, empty, u2 give u2.
                for (GetConfShareInfoResponse.Body.ShareInfo.ListRTMP rtmp : rtmpList) {

                    if (rtmp != null && !TextUtils.isEmpty(rtmp.getStrWebShareUrl())) {
                        info.setMeetingRtmpUrl(rtmp.getStrWebShareUrl());
                    }
                }

            }
        }

        return info;
    }

    /**
     * Turns the cached call into a conference with the listed users; false without a cached
     * session or when the response is not a success.
     */
    public boolean upgradeToConf(ArrayList<String> userList, boolean isVideoCall) {
        CallSession cs = mCallManager.getCacheSession();

        if (cs == null) {
            DebugLog.e(TAG, "upgradeToConf CallSession is null");
            return false;
        }

        DebugLog.e(TAG, "upgradeToConf");
        UpgradeToConfResponse upgradeToConfResponse = LogicManager.upgradeToConf(cs.getId(), isVideoCall, userList);
        return ModelUtil.isSuccess(upgradeToConfResponse);
    }

    /**
     * Returns an empty string rather than null when the request is not a success.
     */
    public String getEntityByMeetingId(String meetingId) {
        GetEntityByMeetingIDResponse entityByMeetingIDResponse = LogicManager.getEntityByMeetingId(meetingId);
        if (ModelUtil.isSuccess(entityByMeetingIDResponse)) {
            return entityByMeetingIDResponse.getBody().getStrEntity();
        }
        return "";
    }

    /**
     * Package-private refresh of the cached global state for the cached call. On no session, a
     * failed response or missing global info it returns early and the previous values stay.
     */
    void updateConfGlobal() {
        CallSession cs = mCallManager.getCacheSession();
        if (cs == null) {
            DebugLog.e(TAG, "updateConfGlobal CallSession is null");
            return;
        }
        GetConfGlobalInfoResponse globalInfoResponse = LogicManager.getConfGlobalInfo(cs.getId());
        if (ModelUtil.isSuccess(globalInfoResponse)) {

        } else {
            return;
        }
        if (globalInfoResponse == null || globalInfoResponse.getBody() == null
                || globalInfoResponse.getBody().getConfGlobalInfo() == null) {
            return;
        }

        // All four values come from one response, but each is set separately, so a concurrent
        // reader can see some updated and others not.
        mConfLock.set(globalInfoResponse.getBody().getConfGlobalInfo().getBConferenceLocked());
        mConfAllMute.set( globalInfoResponse.getBody().getConfGlobalInfo().getBMemberAllMute());
        mConfLayerType = globalInfoResponse.getBody().getConfGlobalInfo().getStrVideoLayout();
        mConfAllSilence.set(globalInfoResponse.getBody().getConfGlobalInfo().getBMemberAllSilence());
        DebugLog.i(TAG, "updateConfGlobal lock " + mConfLock.get() + ",allMute " + mConfAllMute.get() + ",allSilence " + mConfAllSilence.get());
    }

    /**
     * Exclusive sends -1 with the given priority URI; SpeechExcitation sends 0 with an empty URI;
     * every other mode sends -1 with an empty URI. The cached layout is not updated here.
     */
    public boolean modifyConferenceLayout(String strVideoLayoutMode, String strVideoLayoutPriUri) {
        // 修改当前会议布局
        CallSession cs = mCallManager.getCacheSession();
        if (cs == null) {
            DebugLog.e(TAG, "modifyConferenceLayout CallSession is null");
            return false;
        }
        ModifyConferenceLayoutResponse modifyConferenceLayoutResponse;
        if(YmsConferenceManager.SIP_VIDEO_LAYER_EXCLUSIVE.equals(strVideoLayoutMode)){
             modifyConferenceLayoutResponse =  LogicManager.modifyConferenceLayout(cs.getId(), -1, strVideoLayoutMode, strVideoLayoutPriUri, false);
        }
        else if(YmsConferenceManager.SIP_VIDEO_LAYER_SPEECHEXCITATION.equals(strVideoLayoutMode)){
            modifyConferenceLayoutResponse =  LogicManager.modifyConferenceLayout(cs.getId(), 0, strVideoLayoutMode, "", false);
        }
        else {
            modifyConferenceLayoutResponse =  LogicManager.modifyConferenceLayout(cs.getId(), -1, strVideoLayoutMode, "", false);
        }
        if(ModelUtil.isSuccess(modifyConferenceLayoutResponse))
        {
            return true;
        }
        return false;
    }

    /**
     * Value from the last successful updateConfGlobal; false before the first one.
     */
    public boolean getConfLock() {
        return mConfLock.get();
    }

    /**
     * Same source as getConfLock: false until updateConfGlobal succeeds once.
     */
    public boolean getConfAllMute() {

        return mConfAllMute.get();
    }

    /**
     * Null until updateConfGlobal succeeds, and unchanged by modifyConferenceLayout.
     */
    public String getConfLayerType() {

        return mConfLayerType;
    }

    /**
     * Same source and default as the other cached flags: false before the first successful update.
     */
    public boolean getConfAllSilence() {

        return mConfAllSilence.get();
    }
}
