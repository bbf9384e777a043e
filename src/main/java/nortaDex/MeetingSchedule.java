package nortaDex;

/**
 * Returned by YMSConferenceAPI.getScheduleInfoById for a given meeting id and schedule id.
 */
public class MeetingSchedule {
    public String m_strMeetingId;
    public String m_strScheduleId;
    /** seconds */
    public long m_timeBegin;
    public long m_timeEnd;
    public boolean m_bOutOfDate;
    public boolean m_bIgnoreShcedule;
}
