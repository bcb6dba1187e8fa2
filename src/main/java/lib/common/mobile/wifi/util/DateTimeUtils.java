/*
 * Reads calendar fields of epoch-millisecond times in the device's default time zone.
 */
package lib.common.mobile.wifi.util;

import java.util.Calendar;

/**
 * Days of the attendance statistics.
 */
public class DateTimeUtils {

    /** Whether the time falls on today. */
    public static boolean isToday(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        // Both fields are needed: day 45 of one year and day 45 of the next share DAY_OF_YEAR but
        // not YEAR.
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    /** The day of the week of the time, as Calendar.DAY_OF_WEEK gives it (Sunday is 1). */
    public static int getDayOfWeek(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        return day.get(Calendar.DAY_OF_WEEK);
    }
}
