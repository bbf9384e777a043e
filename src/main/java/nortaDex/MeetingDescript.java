package nortaDex;

/**
 * Description of a meeting
 *
 */
public class MeetingDescript {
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
    // 会议相关数据
	/** 会议号 */
	public String m_strNumber;
	/** 输入字符串 */
	public String[] m_listLocations;
	/** 邀请与会人员 */
    public YMSMemberData[] m_listMember;
	public YMSRTMPData[] m_listRTMPMember;
    public boolean m_bInteractiveBroadcastEnabled;
	public String m_strSubject;
	public String m_strNote;
	public String m_strOrganizer;
	public String m_strOrganizerId;
	/** 参加人密码 */
    public String m_strAttendePin;
   /** 会议主持人pin */
	public String m_strPresenterPin;   
    // 提醒时间
	/** time of host creating meeting */
    public int m_nCreationMinutesBeforeStart;
    /** request notification */
    public int m_nReminderMinutesBeforeStart;
    /** 用于记录 未读的预约（记录预约时的数据 ） */
    public boolean m_bUnread;

    /*
     * 支持重复预约
     */
    /** type of recurrence rule */
    public int m_ePattern;
    public int m_iInterval;
    public String m_listDaysOfWeeks;    //Days of week.
    /** the day of week within a week. */
    public int    m_eDayOfWeek;
    /** day of month for monthly meeting. */
    public int m_iDayOfMonth;
    /** month of year */
    public int m_iMonthOfYear;
    /** the nth day of week within a month. */
    public int m_iDayOfWeekIndex;
    public int m_iDailyType;
    public int m_iRecurrenceRange;
    public String m_strRangeStartDate;
    public String m_strRangeEndDate;
    public boolean m_bHasNoEndDate;
    public int m_iOccurrences;
    
    public String m_strConfType;
    public String m_strFocusUri;
    /** 得到后台服务器的刷新时间 */
    public long m_timeLastUpdate;

    
}
