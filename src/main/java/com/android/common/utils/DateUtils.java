package com.android.common.utils;

import java.text.SimpleDateFormat;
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
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
    }

    /** The time as a log line's stamp, "yyyy-MM-dd HH:mm:ss". */
    public static String formatTimeForLog(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
