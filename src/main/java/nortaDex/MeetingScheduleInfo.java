package nortaDex;

/**
 * Description of a meeting
 *
 */
public class MeetingScheduleInfo {
    /** no recurring at all */
    public final static int RT_NONE = 0;
    /** recur every day */
    public final static int RT_DAILY = 1;
    /** recur every week */
    public final static int RT_WEEKLY = 2;
    /** recur every month, on the specified date */
    public final static int RT_MONTHLY = 3;
    /** recur every month, on the nth such as 1st Monday of the month */
    public final static int RT_MONTH_NTH = 4;
    /** recur every year */
    public final static int RT_YEARLY = 5;
    /** recur every year on the nth such as 1st Monday of the year */
    public final static int RT_YEAR_NTH = 6;

    /** No specific day. */
    public final static int DOW_DAY = 0;
    /** Monday-friday */
    public final static int DOW_WEEKDAY = 1;
    /** Saturday and Sunday */
    public final static int DOW_WEEKENDDAY = 2;
    /** Only Sunday */
    public final static int DOW_SUNDAY = 3;
    /** Only Monday .. */
    public final static int DOW_MONDAY = 4;
    public final static int DOW_TUESDAY = 5;
    public final static int DOW_WEDNESDAY = 6;
    public final static int DOW_THURSDAY = 7;
    /** Only Friday */
    public final static int DOW_FRIDAY = 8;
    /** Only Saturday */
    public final static int DOW_SATURDAY = 9;

    /** 接口是否有数据 */
    public boolean m_bHasData;
    // schedule 相关数据
    /** 名称 */
    public String m_strSubject;
    /** uid */
    public String m_strScheduleId;
    /** 会议oid */
    public String m_strMeetingId;
    public String m_strOrganizer;
    /** time of host creating schedule */
    public int m_nCreationMinutesBeforeStart;
    /** request notification */
    public int m_nReminderMinutesBeforeStart;
    public boolean m_bRemind;

    public boolean m_bInteractiveBroadcastEnabled;
    // schedule 数据是可能是解析的会议数据 相应的会议数据
    /** 会议号 */
    public String m_strNumber;
    public String[] m_listLocations;
    /** 邀请与会人员 */
    public YMSMemberData[] m_listMember;
    public YMSRTMPData[] m_listRTMPMember;
    public String m_strNote;
    public String m_strOrganizerId;
    /** 参加人密码 */
    public String m_strAttendePin;
    /** 会议主持人pin */
    public String m_strPresenterPin;
    public boolean m_bMajor;
    /** 用于记录 未读的预约（记录预约时的数据 ） */
    public boolean m_bUnread;
    // 解析会议时获得的数据
    public String m_strConfType; // 会议类型
    public String m_strFocusUri; // focus 服务器地址
    /** 用于记录 一周内开会是否过期（开始时间 > 当前时刻算未过期） */
    public boolean m_bOutOfDate;

    /** 用于本地设置 是否忽略的提醒 */
    public boolean m_bIgnoreShcedule;
    public long m_timeBegin;
    public long m_timeEnd;
    /** 用于记录 保存到本地用户数据的刷新时间 */
    public long m_timeLastUpdate;

}
