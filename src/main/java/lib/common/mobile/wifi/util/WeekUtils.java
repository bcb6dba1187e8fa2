/*
 * Turns a Calendar day-of-week number into its name in the default locale; a number outside the
 * weekday array's range throws.
 */
package lib.common.mobile.wifi.util;

import java.text.DateFormatSymbols;

/**
 * Names of the days of the week.
 */
public class WeekUtils {

    /** The name of the day of the week, numbered as Calendar.DAY_OF_WEEK (Sunday is 1). */
    public static String getWeekName(int dayOfWeek) {
        return new DateFormatSymbols().getWeekdays()[dayOfWeek];
    }
}
