/*
 * Converts between colon-separated duration texts and milliseconds, in both directions.
 */
package app.common.util;

import java.util.Locale;

/**
 * Shows lengths of time.
 */
public class TimeUtils {

    /** A time text "HH:mm:ss" (or "mm:ss") in milliseconds. */
    public static long parseDuration(String text) {
        long seconds = 0;
        for (String part : text.split(":")) {
            // Each part multiplies the total so far by 60 before adding itself. "01:02:03" gives
            // (1*60+2)*60+3 = 3723 s, which is 3723000 ms. A part that is not a number throws
            // NumberFormatException.
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds * 1000;
    }

    /** millis as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            // The hour part appears from 3600 s on: 3723000 ms shows as 1:02:03, while 59000 ms
            // shows as 00:59.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
