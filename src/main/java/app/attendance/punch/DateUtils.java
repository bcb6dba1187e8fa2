package app.attendance.punch;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the attendance code writes them.
 */
public class DateUtils {

    /** The time as a log line's stamp, "yyyy-MM-dd HH:mm:ss". */
    public static String formatTimeForLog(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
