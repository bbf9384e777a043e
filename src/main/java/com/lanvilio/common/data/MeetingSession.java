package com.lanvilio.common.data;

import nortaDex.ConfUserData;

/**
 * The conference side of a call, copied from the engine's call property. A new object is made on
 * every refresh, so an old one can be compared with the new one.
 */
public class MeetingSession {
    public String mLastJoinedUser;
    public String mLastLeaveUser;
    public String mLastJoinedUserId;
    public String mLastLeaveUserId;
    public String mSubject;
    public String mNumber;
    public String mUri;
    public String mMcuUri;
    public String mOrganizerUri;
    public String mOrganizer;
    public String mOrganizerStaffId;
    public String mInviter;
    public String mJoinPassword;
    public ConfUserData[] mInviteMemberList;
    public ConfUserData[] mListMember;
    /**
     * 1: the meeting has no subject of its own and is titled after its organizer.
     */
    public int mConferencePattern;
    public MeetingMember mMe;
    public RequestJoinUser[] mRequstJoinList;

    /**
     * The local user in the conference. mRole: 0 unknown, 1 organizer, 2 presenter, 3 attendee,
     * 4 cast viewer.
     */
    public static class MeetingMember {
        public int mRole;
        public int mJoinState;
        public String mName;
        public String mUri;
        public String mId;
        public String mStaffId;
        public int mAudioId;
        public boolean mAudioMute;
        public boolean mRequestSpeak;
        public boolean mMuteByServer;
        public boolean mLecturer;
        public boolean mMuteSpeakerByServer;
    }

    public static class RequestJoinUser {
        public int mSessionId;
        public String mUserName;
    }
}
