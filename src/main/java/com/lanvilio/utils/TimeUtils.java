package com.lanvilio.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats of a time in milliseconds.
 */
public class TimeUtils {

    /** The date and the minute, e.g. 2026-12-16 05:58. */
    public static String getDateAndTime(long timeMills) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timeMills));
    }

    /** The time of day, e.g. 05:58. */
    public static String getTime(long timeMills) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timeMills));
    }
}
