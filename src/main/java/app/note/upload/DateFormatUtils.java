/*
 * Formats epoch milliseconds as local date and time text for display.
 */
package app.note.upload;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows times of the app's lists.
 */
public class DateFormatUtils {

    /** The time as year, month, day, hour and minute, e.g. 2024-03-05 14:07. */
    public static String format(long time) {
        // A new formatter per call means no two threads share one; the device's default time zone
        // applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
