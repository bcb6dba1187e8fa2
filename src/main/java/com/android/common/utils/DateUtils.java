/*
 * Each method builds a new SimpleDateFormat per call, in Locale.US and the device's time zone, so
 * the methods can run on several threads at once and always print ASCII digits.
 */
package com.android.common.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text.
 */
public class DateUtils {

    /**
     * The time as yyyy-MM-dd HH:mm:ss.SSS.
     */
    public static String getDateTimeMillis(long time) {
        // Milliseconds always take three digits, so 5 ms prints as .005.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
    }

    /** The time as a log line's stamp, "yyyy-MM-dd HH:mm:ss". */
    public static String formatTimeForLog(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /** The time as yyyy-MM-dd HH:mm:ss. */
    public static String formatDateTime(long time) {
        return formatTimeForLog(time);
    }

    /** The day of the time as yyyy-MM-dd. */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /** Without attendance rules, an automatic clock-in is made in the morning. */
    public static boolean isCardPunchAllowed(Context context) {
        // Ignores context and reads the local hour: 11:59 gives true, 12:00 gives false.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
    }

    /** Without attendance rules, an automatic clock-out is made from noon on. */
    public static boolean isQuickPunchAllowed(Context context) {
        // The exact complement, so at any moment exactly one of the two is true.
        return !isCardPunchAllowed(context);
    }
}
