/*
 * Holds one meeting's details: times, state, title, ids, dial-in PINs, members, reminder offsets
 * and recurrence settings. It formats the start and end times into display strings, and passes the
 * meeting between Android components through a Parcel. Two formatters cache their strings in
 * fields on first use; formatDetailTime rebuilds its string on every call. Meetings are identified
 * by the pair of scheduled id and meeting id. COMPARATOR orders them by start time, then by the
 * uppercase pinyin of the title, which is also computed lazily and cached. Only the fields written
 * in writeToParcel survive a Parcel round trip; the rest come back at their Java defaults.
 */
package com.lanvilio.common.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanvilio.utils.PinYinUtils;
import com.lanvilio.utils.YSonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

/**
 * 会议信息
 */
public class Meeting implements Parcelable {

    private String mId;
    private long mStartTime;
    private long mEndTime;
    private int mState;//会议状态，取值见 STATE_START、STATE_NOT_START、STATE_OUT_DATE
    private boolean isNew;//用户是否第一次查看
    private String mTitle;
    private String mOrganizer;
    private String mMeetingId;
    private String mScheduledId;
    private String mNumber;
    private String mFoucusUri;
    private String mAttendePin;
    private String mPresenterPin;
    private ArrayList<MeetingMember> mMemberList;
    private long mLastUpdateTime;
    private int mReminderMinutesBeforeStart;
    private int mCreationMinutesBeforeStart;
    /**
     * String built by getFormatTime on first use and reused afterwards; unlike mMeetNowStyleTime,
     * it is also written to and read back from the Parcel.
     */
    private transient String mFormatTime;
    private String mAddress;
    private String mNote;

    private boolean mCanJoin;//可否加入会议，true表示可以加入
    private boolean mExpire;//会议是否已经结束

    private boolean isIgnoreRemind;//标记当前会议提醒状态（忽略后，此会议不再提醒）
    private boolean hasData;//标记当前会议实例是否存在

    /**
     * Filled on demand by getTitlePinyin; COMPARATOR uses it to break ties between meetings that
     * start at the same time.
     */
    private String mTitlePinyin;//标题拼音（排序使用）

    /**
     * Computes the pinyin only while the cached value is empty, so a later setTitle keeps the old
     * pinyin unless setTitlePinyin is also called with an empty or new value.
     */
    public String getTitlePinyin() {
        if (TextUtils.isEmpty(mTitlePinyin)) {
            mTitlePinyin = PinYinUtils.getPingYin(mTitle).toUpperCase();
        }
        return mTitlePinyin;
    }

    public void setTitlePinyin(String titlePinyin) {
        mTitlePinyin = titlePinyin;
    }

    public boolean isCanJoin() {
        return mCanJoin;
    }

    public void setCanJoin(boolean canJoin) {
        mCanJoin = canJoin;
    }

    public boolean isIgnoreRemind() {
        return isIgnoreRemind;
    }

    public void setIgnoreRemind(boolean ignoreRemind) {
        isIgnoreRemind = ignoreRemind;
    }

    public boolean isHasData() {
        return hasData;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }


    /**
     * The DOW_* values for single days run from 3 (Sunday) to 9 (Saturday), and 0 to 2 stand for
     * day groups; mDailyType and mDaysOfWeeks use this numbering.
     */
    public static final int DOW_DAY = 0; //以天为单位循环(天天)
    public static final int DOW_WEEKDAY = 1; //按工作日循环(周一至周五)
    public static final int DOW_WEEKENDDAY = 2; //按双休日循环(周六，周日)
    public static final int DOW_SUNDAY = 3;
    public static final int DOW_MONDAY = 4;
    public static final int DOW_TUESDAY = 5;
    public static final int DOW_WEDNESDAY = 6;
    public static final int DOW_THURSDAY = 7;
    public static final int DOW_FRIDAY = 8;//每周星期五
    public static final int DOW_SATURDAY = 9;//周六


    /**
     * Values for mState.
     */
    public static final int STATE_START = 0;
    public static final int STATE_NOT_START = 1;
    public static final int STATE_OUT_DATE = 2;

    /**
     * Values for mPattern; 0 means the meeting does not repeat.
     */
    public static final int RT_NONE = 0;
    public static final int RT_DAILY = 1;//天天重复
    public static final int RT_WEEKLY = 2;
    public static final int RT_MONTHLY = 3;//日期
    public static final int RT_MONTH_NTH = 4;//星期
    public static final int RT_YEARLY = 5;
    public static final int RT_YEAR_NTH = 6;

    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        mNote = note;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getOrganizer() {
        return mOrganizer;
    }

    public void setOrganizer(String organizer) {
        mOrganizer = organizer;
    }

    public String getMeetingId() {
        return mMeetingId;
    }

    public void setMeetingId(String meetingId) {
        mMeetingId = meetingId;
    }

    public String getScheduledId() {
        return mScheduledId;
    }

    public void setScheduledId(String scheduledId) {
        mScheduledId = scheduledId;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public String getFoucusUri() {
        return mFoucusUri;
    }

    public void setFoucusUri(String foucusUri) {
        mFoucusUri = foucusUri;
    }

    public String getAttendePin() {
        return mAttendePin;
    }

    public void setAttendePin(String attendePin) {
        mAttendePin = attendePin;
    }

    public String getPresenterPin() {
        return mPresenterPin;
    }

    public void setPresenterPin(String presenterPin) {
        mPresenterPin = presenterPin;
    }

    public ArrayList<MeetingMember> getMemberList() {
        return mMemberList;
    }

    public void setMemberList(ArrayList<MeetingMember> memberList) {
        mMemberList = memberList;
    }

    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        mLastUpdateTime = lastUpdateTime;
    }

    public int getReminderMinutesBeforeStart() {
        return mReminderMinutesBeforeStart;
    }

    public void setReminderMinutesBeforeStart(int reminderMinutesBeforeStart) {
        mReminderMinutesBeforeStart = reminderMinutesBeforeStart;
    }

    public int getPattern() {
        return mPattern;
    }

    public void setPattern(int pattern) {
        mPattern = pattern;
    }

    public int getDailyType() {
        return mDailyType;
    }

    public void setDailyType(int dailyType) {
        mDailyType = dailyType;
    }

    public int getDayOfMonth() {
        return mDayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        mDayOfMonth = dayOfMonth;
    }

    public int getDayOfWeek() {
        return mDayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        mDayOfWeek = dayOfWeek;
    }

    public int[] getDaysOfWeeks() {
        return mDaysOfWeeks;
    }

    public void setDaysOfWeeks(int[] daysOfWeeks) {
        mDaysOfWeeks = daysOfWeeks;
    }

    public int getDayOfWeekIndex() {
        return mDayOfWeekIndex;
    }

    public void setDayOfWeekIndex(int dayOfWeekIndex) {
        mDayOfWeekIndex = dayOfWeekIndex;
    }

    public int getInterval() {
        return mInterval;
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    public int getMonthOfYear() {
        return mMonthOfYear;
    }

    public void setMonthOfYear(int monthOfYear) {
        mMonthOfYear = monthOfYear;
    }

    public int getRecurrenceRange() {
        return mRecurrenceRange;
    }

    public void setRecurrenceRange(int recurrenceRange) {
        mRecurrenceRange = recurrenceRange;
    }

    public boolean isHasNoEndDate() {
        return mHasNoEndDate;
    }

    public void setHasNoEndDate(boolean hasNoEndDate) {
        mHasNoEndDate = hasNoEndDate;
    }

    public int getOccurrences() {
        return mOccurrences;
    }

    public void setOccurrences(int occurrences) {
        mOccurrences = occurrences;
    }

    public String getRangeStartDate() {
        return mRangeStartDate;
    }

    public void setRangeStartDate(String rangeStartDate) {
        mRangeStartDate = rangeStartDate;
    }

    public String getRangeEndDate() {
        return mRangeEndDate;
    }

    public void setRangeEndDate(String rangeEndDate) {
        mRangeEndDate = rangeEndDate;
    }

    public int getCreationMinutesBeforeStart() {
        return mCreationMinutesBeforeStart;
    }

    public void setCreationMinutesBeforeStart(int creationMinutesBeforeStart) {
        mCreationMinutesBeforeStart = creationMinutesBeforeStart;
    }

    public boolean isExpire() {
        return mExpire;
    }

    public void setExpire(boolean expire) {
        mExpire = expire;
    }


    /**
     * The recurrence fields from here on are not written by writeToParcel, so a Meeting rebuilt
     * from a Parcel has them all at 0, false or null.
     */
    private int mPattern;//重复类型，取值见 RT_*
    private int mDailyType;//取值见 DOW_*
    private int mDayOfMonth;
    private int mDayOfWeek;
    public int[] mDaysOfWeeks;//3：每周日,4：每周一,5：每周二,6：每周三,7：每周四,8：每周5
    private int mDayOfWeekIndex;
    private int mInterval;//重复间隔次数
    private int mMonthOfYear;
    private int mRecurrenceRange;
    private boolean mHasNoEndDate;//是否没有结束日期
    private int mOccurrences;//次数
    private String mRangeStartDate;
    private String mRangeEndDate;


    /**
     * 是否今天
     */
    public boolean isToday() {
        // Compares year and day of year in the device's default time zone, so a start just after
        // local midnight counts as the next day even if it is the same day in UTC.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(getStartTime());
        return calendar.get(Calendar.YEAR) == calendarStart.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == calendarStart.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 是否明天
     */
    public boolean isTomorrow() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar.add rolls the year over, so on the last day of a year "tomorrow" becomes day 1
        // of the next year and the YEAR check still matches.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(getStartTime());
        return calendar.get(Calendar.YEAR) == calendarStart.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == calendarStart.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns only the day of year of the start time, without the year, so starts exactly one year
     * apart give the same value.
     */
    public int getDay() {
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(getStartTime());
        return calendarStart.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 得到 hh:mm ~ hh:mm，结束不在同一天时为 hh:mm ~ yyyy/MM/dd hh:mm
     */
    public String getFormatTime() {
        // Built once and never invalidated: changing the start or end time after the first call
        // still returns the old string. Example: start 09:05 and end 10:30 on the same day give
        // "09:05 ~ 10:30"; an end at 01:00 on a later day gives "09:05 ~ yyyy/MM/dd 01:00" with
        // that day's date.
        if (TextUtils.isEmpty(mFormatTime)) {
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTimeInMillis(getStartTime());
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTimeInMillis(getEndTime());
            int yearStart = calendarStart.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added to print January as 01.
            int monthOfYearStart = calendarStart.get(Calendar.MONTH) + 1;
            int dayOfMonthStart = calendarStart.get(Calendar.DAY_OF_MONTH);
            int hourOfDayStart = calendarStart.get(Calendar.HOUR_OF_DAY);
            int minuteStart = calendarStart.get(Calendar.MINUTE);
            int yearEnd = calendarEnd.get(Calendar.YEAR);
            int monthOfYearEnd = calendarEnd.get(Calendar.MONTH) + 1;
            int dayOfMonthEnd = calendarEnd.get(Calendar.DAY_OF_MONTH);
            int hourOfDayEnd = calendarEnd.get(Calendar.HOUR_OF_DAY);
            int minuteEnd = calendarEnd.get(Calendar.MINUTE);

            mFormatTime = formatStr(hourOfDayStart) + ":" + formatStr(minuteStart) + " ~ ";
            // Year, month and day must all match; any difference, even a few minutes past
            // midnight, switches to the long end form.
            if (yearStart == yearEnd && monthOfYearStart == monthOfYearEnd && dayOfMonthStart == dayOfMonthEnd) {
                mFormatTime += (formatStr(hourOfDayEnd) + ":" + formatStr(minuteEnd));
            } else {
                mFormatTime += yearEnd + "/" + formatStr(monthOfYearEnd) + "/" + formatStr(dayOfMonthEnd) + " " + formatStr(hourOfDayEnd) + ":" + formatStr(minuteEnd);
            }
        }
        return mFormatTime;
    }

    private transient String mMeetNowStyleTime;

    /**
     * 得到 yyyy/MM/dd hh:mm ~ yyyy/MM/dd hh:mm，当天的日期部分省略
     */
    public String getMeetNowStyleTime() {
        // The start's date is omitted only when the start falls on the current day at the moment
        // of the first call. Because the result is cached, a string made yesterday still shows the
        // short form today.
        if (TextUtils.isEmpty(mMeetNowStyleTime)) {
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTimeInMillis(getStartTime());
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTimeInMillis(getEndTime());

            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTimeInMillis(System.currentTimeMillis());

            int yearNow = calendarNow.get(Calendar.YEAR);
            int monthOfYearNow = calendarNow.get(Calendar.MONTH) + 1;
            int dayOfMonthNow = calendarNow.get(Calendar.DAY_OF_MONTH);

            int yearStart = calendarStart.get(Calendar.YEAR);
            int monthOfYearStart = calendarStart.get(Calendar.MONTH) + 1;
            int dayOfMonthStart = calendarStart.get(Calendar.DAY_OF_MONTH);
            int hourOfDayStart = calendarStart.get(Calendar.HOUR_OF_DAY);
            int minuteStart = calendarStart.get(Calendar.MINUTE);
            int yearEnd = calendarEnd.get(Calendar.YEAR);
            int monthOfYearEnd = calendarEnd.get(Calendar.MONTH) + 1;
            int dayOfMonthEnd = calendarEnd.get(Calendar.DAY_OF_MONTH);
            int hourOfDayEnd = calendarEnd.get(Calendar.HOUR_OF_DAY);
            int minuteEnd = calendarEnd.get(Calendar.MINUTE);

            // Starts from an empty string because the parts below are appended with +=.
            mMeetNowStyleTime = "";
            if (yearStart == yearNow && monthOfYearStart == monthOfYearNow && dayOfMonthStart == dayOfMonthNow) {
                mMeetNowStyleTime += (formatStr(hourOfDayStart) + ":" + formatStr(minuteStart));
            } else {
                mMeetNowStyleTime += yearStart + "/" + formatStr(monthOfYearStart) + "/" + formatStr(dayOfMonthStart) + " " + formatStr(hourOfDayStart) + ":" + formatStr(minuteStart);
            }
            mMeetNowStyleTime += " ~ ";
            // The end is compared with the start's date, not with today, so a same-day meeting on
            // another date prints "yyyy/MM/dd hh:mm ~ hh:mm".
            if (yearStart == yearEnd && monthOfYearStart == monthOfYearEnd && dayOfMonthStart == dayOfMonthEnd) {
                mMeetNowStyleTime += (formatStr(hourOfDayEnd) + ":" + formatStr(minuteEnd));
            } else {
                mMeetNowStyleTime += yearEnd + "/" + formatStr(monthOfYearEnd) + "/" + formatStr(dayOfMonthEnd) + " " + formatStr(hourOfDayEnd) + ":" + formatStr(minuteEnd);
            }
        }
        return mMeetNowStyleTime;
    }

    /**
     * 得到 MM/dd hh:mm ~ hh:mm，结束不在同一天或同一年时补上日期或年份
     */
    public String formatDetailTime() {
        // Recomputed on every call. The start always shows month and day but never the year. The
        // end adds its month and day when it falls on another day, and its year as well when it
        // falls in another year. Example: a meeting from 12/31 23:00 to 01:00 the next day gives
        // "12/31 23:00 ~ yyyy/01/01 01:00" with the end's year filled in.
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(getStartTime());
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(getEndTime());
        int yearStart = calendarStart.get(Calendar.YEAR);
        int monthOfYearStart = calendarStart.get(Calendar.MONTH) + 1;
        int dayOfMonthStart = calendarStart.get(Calendar.DAY_OF_MONTH);
        int hourOfDayStart = calendarStart.get(Calendar.HOUR_OF_DAY);
        int minuteStart = calendarStart.get(Calendar.MINUTE);
        int yearEnd = calendarEnd.get(Calendar.YEAR);
        int monthOfYearEnd = calendarEnd.get(Calendar.MONTH) + 1;
        int dayOfMonthEnd = calendarEnd.get(Calendar.DAY_OF_MONTH);
        int hourOfDayEnd = calendarEnd.get(Calendar.HOUR_OF_DAY);
        int minuteEnd = calendarEnd.get(Calendar.MINUTE);
        StringBuilder builder = new StringBuilder();
        builder.append(formatStr(monthOfYearStart)).append("/").append(formatStr(dayOfMonthStart)).
                append(" ").append(formatStr(hourOfDayStart)).append(":").append(formatStr(minuteStart)).append(" ~ ");
        // Within one year, equal DAY_OF_YEAR values mean the same calendar day.
        if (yearStart == yearEnd) {
            if (calendarStart.get(Calendar.DAY_OF_YEAR) == calendarEnd.get(Calendar.DAY_OF_YEAR)) {
                builder.append(formatStr(hourOfDayEnd)).append(":").append(formatStr(minuteEnd));
            } else {
                builder.append(formatStr(monthOfYearEnd)).append("/").append(formatStr(dayOfMonthEnd)).
                        append(" ").append(formatStr(hourOfDayEnd)).append(":").append(formatStr(minuteEnd));
            }
        } else {
            builder.append(yearEnd).append("/").append(formatStr(monthOfYearEnd)).append("/").append(formatStr(dayOfMonthEnd)).
                    append(" ").append(formatStr(hourOfDayEnd)).append(":").append(formatStr(minuteEnd));
        }
        return builder.toString();
    }

    /**
     * Left-pads to two digits, so 5 becomes "05" and 12 stays "12"; used for months, days, hours
     * and minutes.
     */
    private String formatStr(int value) {
        return ((value < 10) ? "0" + value : "" + value);
    }


    /**
     * Android uses this to rebuild Meeting objects and arrays from a Parcel through the protected
     * constructor below.
     */
    public static final Creator<Meeting> CREATOR = new Creator<Meeting>() {
        @Override
        public Meeting createFromParcel(Parcel in) {
            return new Meeting(in);
        }

        @Override
        public Meeting[] newArray(int size) {
            return new Meeting[size];
        }
    };

    /**
     * Leaves every field at its default; callers fill the meeting through the setters.
     */
    public Meeting() {

    }

    @Override
    public boolean equals(Object obj) {
        //判断是否是同一个对象
        if (this == obj) {
            return true;
        }
        // A meeting missing either id is never equal to anything but itself, even a copy with
        // identical fields, and never equals an object of another class.
        if (getMeetingId() == null || obj == null || getScheduledId() == null || getClass() != obj.getClass()) {
            return false;
        }
        Meeting other = (Meeting) obj;
        // Both ids have to match; two meetings with the same meeting id but different scheduled
        // ids are different.
        return getScheduledId().equals(other.getScheduledId()) && getMeetingId().equals(other.getMeetingId());
    }

    @Override
    public int hashCode() {
        // Returns 0 when either id is missing. Equal meetings always have both ids set and equal,
        // so they always get equal sums.
        if (getScheduledId() == null || getMeetingId() == null) {
            return 0;
        } else {
            return getScheduledId().hashCode() + getMeetingId().hashCode();
        }
    }


    @Override
    public String toString() {
        // Returns the meeting serialized to JSON by YSonUtil, not a hand-written summary.
        return YSonUtil.convertModel2Json(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in Meeting(Parcel) field for field;
        // adding or reordering one side alone shifts every later value.
        dest.writeString(this.mId);
        dest.writeLong(this.mStartTime);
        dest.writeLong(this.mEndTime);
        dest.writeInt(this.mState);
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeString(this.mTitle);
        dest.writeString(this.mOrganizer);
        dest.writeString(this.mMeetingId);
        dest.writeString(this.mScheduledId);
        dest.writeString(this.mNumber);
        dest.writeString(this.mFoucusUri);
        dest.writeString(this.mAttendePin);
        dest.writeString(this.mPresenterPin);
        // writeTypedList writes a null list as a length of -1, and createTypedArrayList turns that
        // back into null, so a missing member list stays null.
        dest.writeTypedList(this.mMemberList);
        dest.writeLong(this.mLastUpdateTime);
        dest.writeInt(this.mReminderMinutesBeforeStart);
        dest.writeInt(this.mCreationMinutesBeforeStart);
        dest.writeString(this.mFormatTime);
        dest.writeString(this.mAddress);
        dest.writeString(this.mNote);
        dest.writeByte(this.mCanJoin ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mExpire ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel writes; fields it does not read keep their
     * defaults.
     */
    protected Meeting(Parcel in) {
        this.mId = in.readString();
        this.mStartTime = in.readLong();
        this.mEndTime = in.readLong();
        this.mState = in.readInt();
        this.isNew = in.readByte() != 0;
        this.mTitle = in.readString();
        this.mOrganizer = in.readString();
        this.mMeetingId = in.readString();
        this.mScheduledId = in.readString();
        this.mNumber = in.readString();
        this.mFoucusUri = in.readString();
        this.mAttendePin = in.readString();
        this.mPresenterPin = in.readString();
        this.mMemberList = in.createTypedArrayList(MeetingMember.CREATOR);
        this.mLastUpdateTime = in.readLong();
        this.mReminderMinutesBeforeStart = in.readInt();
        this.mCreationMinutesBeforeStart = in.readInt();
        this.mFormatTime = in.readString();
        this.mAddress = in.readString();
        this.mNote = in.readString();
        this.mCanJoin = in.readByte() != 0;
        this.mExpire = in.readByte() != 0;
    }



    /**
     * Sorts by start time ascending; on a tie, by uppercase title pinyin, so titles "b" and "a" at
     * the same time sort "A" before "B". Two null meetings compare as 0.
     */
    public static Comparator<Meeting> COMPARATOR = new Comparator<Meeting>() {
        @Override
        public int compare(Meeting lhs, Meeting rhs) {
            // A null lhs with a non-null rhs gives 1 and a non-null lhs with a null rhs gives -1,
            // so nulls sort after all meetings.
            return (lhs == null || rhs == null) ? (lhs == null) ? (rhs == null) ? 0 : 1 : -1 :
                    (lhs.getStartTime() < rhs.getStartTime()) ? -1 : (lhs.getStartTime() > rhs.getStartTime()) ? 1 : lhs.getTitlePinyin().compareTo(rhs.getTitlePinyin());

        }
    };
}
