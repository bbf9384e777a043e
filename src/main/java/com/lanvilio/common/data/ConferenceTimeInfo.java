/*
 * Holds a conference's booked start and end times, its start time and an in-range flag, and is
 * parcelable for passing between components. formatDetailTime renders the booked range as text in
 * the device's default time zone. It shortens the end part when the end falls on the start's day
 * or year. The booked times are treated as epoch seconds, since they are multiplied by 1000 before
 * reaching Calendar.
 */
package com.lanvilio.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class ConferenceTimeInfo implements Parcelable {
    private static final String TAG = "ConferenceTimeInfo";
    private long bookEndTime;//预约结束时间
    private boolean hasTime;//是否在时间范围内
    private long startTime;//会议开始时间
    private long bookStartTime;//预约开始时间

    public long getBookEndTime() {
        return bookEndTime;
    }

    public void setBookEndTime(long bookEndTime) {
        this.bookEndTime = bookEndTime;
    }

    public boolean isHasTime() {
        return hasTime;
    }

    public void setHasTime(boolean hasTime) {
        this.hasTime = hasTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getBookStartTime() {
        return bookStartTime;
    }

    public void setBookStartTime(long bookStartTime) {
        this.bookStartTime = bookStartTime;
    }

    public String formatDetailTime() {
        Calendar start = Calendar.getInstance();
        // Calendar.getInstance uses the default time zone, so the same stored values can render
        // different clock times on different devices.
        start.setTimeInMillis(getBookStartTime() * 1000);

        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(getBookEndTime() * 1000);

        final int year_start = start.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the + 1 here and for the end month.
        final int month_start = start.get(Calendar.MONTH) + 1;
        final int date_start = start.get(Calendar.DATE);
        final int hour_start = start.get(Calendar.HOUR_OF_DAY);
        final int minute_start = start.get(Calendar.MINUTE);
        final int year_end = end.get(Calendar.YEAR);
        final int month_end = end.get(Calendar.MONTH) + 1;
        final int date_end = end.get(Calendar.DATE);
        final int hour_end = end.get(Calendar.HOUR_OF_DAY);
        final int minute_end = end.get(Calendar.MINUTE);

        StringBuilder sb = new StringBuilder();
        sb.append(formatStr(month_start)).append("/").append(formatStr(date_start))
                .append(" ").append(formatStr(hour_start)).append(":").append(formatStr(minute_start))
                .append(" ~ ");
        // There are three end formats: the same day gives "MM/dd HH:mm ~ HH:mm", the same year
        // gives "MM/dd HH:mm ~ MM/dd HH:mm", and a different year adds "yyyy/" before the end. The
        // start year is never printed.
        if (year_start == year_end) {
            // Comparing DAY_OF_YEAR is only meaningful because the years already match.
            if (start.get(Calendar.DAY_OF_YEAR) == end.get(Calendar.DAY_OF_YEAR)) {
                sb.append(formatStr(hour_end)).append(":").append(formatStr(minute_end));
            } else {
                sb.append(formatStr(month_end)).append("/").append(formatStr(date_end))
                        .append(" ").append(formatStr(hour_end)).append(":").append(formatStr(minute_end));
            }
        } else {
            sb.append(year_end).append("/").append(formatStr(month_end)).append("/")
                    .append(formatStr(date_end)).append(" ").append(formatStr(hour_end))
                    .append(":").append(formatStr(minute_end));
        }

        return sb.toString();
    }

    private String formatStr(final int time) {
        // Zero-pads single digits, for example 7 becomes "07", so minutes and hours always take
        // two characters.
        return time < 10 ? "0" + time : "" + time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.bookEndTime);
        // The boolean is stored as one byte, and the constructor reads any nonzero value as true.
        // The field order must match the constructor.
        dest.writeByte(this.hasTime ? (byte) 1 : (byte) 0);
        dest.writeLong(this.startTime);
        dest.writeLong(this.bookStartTime);
    }

    public ConferenceTimeInfo() {
    }

    protected ConferenceTimeInfo(Parcel in) {
        this.bookEndTime = in.readLong();
        this.hasTime = in.readByte() != 0;
        this.startTime = in.readLong();
        this.bookStartTime = in.readLong();
    }

    public static final Parcelable.Creator<ConferenceTimeInfo> CREATOR = new Parcelable.Creator<ConferenceTimeInfo>() {
        @Override
        public ConferenceTimeInfo createFromParcel(Parcel source) {
            return new ConferenceTimeInfo(source);
        }

        @Override
        public ConferenceTimeInfo[] newArray(int size) {
            return new ConferenceTimeInfo[size];
        }
    };
}
