// Stand-in for the native engine (nortaDex), which cannot be had: the native methods of
// YMSConferenceAPI, answered from the stand-in's conferences (Conference) and scheduled meetings
// (Meetings).
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import nortaDex.MeetingDescript;
import nortaDex.MeetingSchedule;
import nortaDex.MeetingScheduleInfo;
import nortaDex.YMSConferenceAPI;

@Implements(YMSConferenceAPI.class)
public class ShadowYMSConferenceAPI {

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
