// Stand-in for the native engine (nortaDex), which cannot be had: the native methods of
// YMSConferenceAPI, answered from the stand-in's conferences (Conference) and scheduled meetings
// (Meetings).
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import nortaDex.ConfUserData;
import nortaDex.MeetingDescript;
import nortaDex.MeetingSchedule;
import nortaDex.MeetingScheduleInfo;
import nortaDex.YMSConferenceAPI;
import nortaDex.dataConfCallProperty;

/**
 * Every method forwards to Conference or Meetings, but not every argument is passed on:
 * joinConference drops meetingId and always passes true, inviteMember drops dialIn, and
 * upgradeTalkToConference passes null as its second argument.
 */
@Implements(YMSConferenceAPI.class)
public class ShadowYMSConferenceAPI {

    // ---- conferences

    @Implementation
    protected static int createConference(String[] inviteMembers, boolean video) {
        return Conference.create(inviteMembers, video);
    }

    @Implementation
    protected static int upgradeTalkToConference(int callId) {
        return Conference.upgrade(callId, null);
    }

    @Implementation
    protected static int joinConference(String number, String uri, String subject, String meetingId) {
        return Conference.joinByNumber(number, uri, subject, true);
    }

    @Implementation
    protected static boolean inviteMember(int callId, String[] members, boolean dialIn) {
        return Conference.inviteMember(callId, members);
    }

    @Implementation
    protected static boolean disableMemberSpeak(int callId, ConfUserData user, boolean disable) {
        return Conference.disableSpeak(callId, user, disable);
    }

    @Implementation
    protected static String[] getMemberList(int callId) {
        return Conference.getMemberList(callId);
    }

    @Implementation
    protected static String[] getPreviousJoinedMemberList(int callId) {
        return Conference.getPreviousJoinedMemberList(callId);
    }

    @Implementation
    protected static dataConfCallProperty getConfCallProperty(int callId) {
        return Conference.getConfCallProperty(callId);
    }

    @Implementation
    protected static int finishConference(int callId) {
        return Conference.finish(callId);
    }

    @Implementation
    protected static void requestSpeak(int callId) {
        Conference.askToSpeak(callId, true);
    }

    @Implementation
    protected static void cancelRequestSpeak(int callId) {
        Conference.askToSpeak(callId, false);
    }

    // ---- scheduled meetings

    @Implementation
    protected static MeetingScheduleInfo[] getMeetingScheduleInfoList() {
        return Meetings.getMeetingScheduleInfoList();
    }

    @Implementation
    protected static MeetingDescript getMeetingDesc(String meetingId, String scheduleId) {
        return Meetings.getMeetingDesc(meetingId, scheduleId);
    }

    @Implementation
    protected static MeetingSchedule getScheduleInfoById(String meetingId, String scheduleId) {
        return Meetings.getScheduleInfoById(meetingId, scheduleId);
    }

    @Implementation
    protected static int getUnreadScheduleCnt() {
        return Meetings.getUnreadScheduleCnt();
    }

    @Implementation
    protected static boolean setMeetingToReaded(String meetingId, String scheduleId) {
        return Meetings.setMeetingToReaded(meetingId, scheduleId);
    }

    @Implementation
    protected static boolean ignoreThisSchedule(String meetingId, String scheduleId) {
        return Meetings.ignoreThisSchedule(meetingId, scheduleId);
    }
}
