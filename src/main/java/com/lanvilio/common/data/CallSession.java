package com.lanvilio.common.data;

import android.text.TextUtils;

import com.lanvilio.common.YmsConferenceManager;

/**
 * The current call as CallManager keeps it. state follows TalkData.CS_*. A call is a meeting when
 * the engine holds a conference property for it.
 */
public class CallSession {
    private static final int ROLE_ORGANIZER = 1;
    private static final int ROLE_PRESENTER = 2;
    private static final int ROLE_ATTENDEE = 3;

    public int mId;
    public int state;
    public int protocol;
    public int accountId;
    public boolean isIncoming;
    public boolean isVideoTalking;
    public boolean isAudioTalking;
    public boolean isDND;
    public boolean isEncrypt;
    public boolean isHold;
    public boolean isMute;
    public boolean isTalking;
    public boolean hangupByMe;
    public boolean supportVideo;
    public boolean audioConfMute;
    public String remoteDisplayName;
    public String remoteUserName;
    /**
     * 0 until the call is established.
     */
    public long establishTimeMills;

    private MeetingSession meetingInfo;

    public int getId() {
        return mId;
    }

    public MeetingSession getMeetingInfo() {
        return meetingInfo;
    }

    /**
     * Replaces the meeting info with a new object read from the engine (null when the call is not
     * a conference); the old object stays as it was.
     */
    public void updateMeetingSession() {
        meetingInfo = YmsConferenceManager.getInstance().getMeetingSession(mId);
    }

    public boolean isMeeting() {
        return meetingInfo != null;
    }

    private int getRole() {
        return meetingInfo != null && meetingInfo.mMe != null ? meetingInfo.mMe.mRole : 0;
    }

    public boolean isLecture() {
        return meetingInfo != null && meetingInfo.mMe != null && meetingInfo.mMe.mLecturer;
    }

    /**
     * An attendee who is not the lecturer: the server mutes them and they raise a hand to speak.
     */
    public boolean isDemonstrator() {
        return isAttendee() && !isLecture();
    }

    public boolean isPresenter() {
        return getRole() == ROLE_PRESENTER;
    }

    public boolean isAttendee() {
        return getRole() == ROLE_ATTENDEE;
    }

    public boolean isMeetingCreator() {
        return getRole() == ROLE_ORGANIZER;
    }

    /**
     * The display name, or the user name when there is none.
     */
    public String getFitDisplayName() {
        return TextUtils.isEmpty(remoteDisplayName) ? remoteUserName : remoteDisplayName;
    }

    @Override
    public String toString() {
        return "CallSession{id=" + mId + ", state=" + state + ", protocol=" + protocol + ", incoming=" + isIncoming
                + ", video=" + isVideoTalking + ", remote=" + remoteDisplayName + "/" + remoteUserName
                + ", meeting=" + isMeeting() + "}";
    }
}
