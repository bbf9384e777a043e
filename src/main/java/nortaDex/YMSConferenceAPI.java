/*
 * Static native calls for conferences and scheduled meetings. createConference,
 * upgradeTalkToConference, joinConference and rejoinConference return a call id. The member,
 * speak, request and property calls then take that id as their first argument, so check that it is
 * above 0 before passing it on. The meeting calls use a meetingId and scheduleId pair instead of a
 * call id.
 */
package nortaDex;

/**
 * The engine's conference and scheduled-meeting interface. Call ids greater than 0 mean success.
 */
@SuppressWarnings("JniMissingFunction")
public class YMSConferenceAPI {
    public native static int createConference(String[] inviteMembers, boolean video);

    public native static int upgradeTalkToConference(int callId);

    public native static int joinConference(String number, String uri, String subject, String meetingId);

    /**
     * Takes the same four arguments as joinConference.
     */
    public native static int rejoinConference(String number, String uri, String subject, String meetingId);

    public native static boolean inviteMember(int callId, String[] members, boolean dialIn);

    public native static boolean removeMember(int callId, String member);

    /**
     * Takes a ConfUserData, for example one entry of m_listMember from getConfCallProperty.
     */
    public native static boolean disableMemberSpeak(int callId, ConfUserData user, boolean disable);

    public native static boolean ignoreJoinConferenceRequest(int callId, int sessionId);

    /**
     * sessionId matches m_nSessionId of a ConfRequestJoinData in the conference's
     * m_listRequstJoin.
     */
    public native static boolean acceptJoinConferenceRequest(int callId, int sessionId);

    public native static boolean findRequestSession(int callId, int sessionId, ConfRequestJoinData data);

    public native static String getConferenceLastJoineUser(int callId, boolean isId);

    public native static String getConferenceLastLeaveUser(int callId, boolean isId);

    /** Entries look like "sip:1001@host". */
    public native static String[] getMemberList(int callId);

    public native static String[] getPreviousJoinedMemberList(int callId);

    public native static boolean audioToVideo(int callId);

    public native static boolean videoToAudio(int callId);

    public native static MeetingScheduleInfo[] getMeetingScheduleInfoList();

    public native static MeetingDescript getMeetingDesc(String meetingId, String scheduleId);

    public native static String getMeetingUriInfo();

    public native static MeetingSchedule getScheduleInfoById(String meetingId, String scheduleId);

    public native static int getUnreadScheduleCnt();

    public native static boolean setMeetingToReaded(String meetingId, String scheduleId);

    public native static boolean ignoreThisSchedule(String meetingId, String scheduleId);

    public native static dataConfCallProperty getConfCallProperty(int callId);

    /** A negative result is a failure. */
    public native static int finishConference(int callId);

    public native static void requestSpeak(int callId);

    public native static void cancelRequestSpeak(int callId);
}
