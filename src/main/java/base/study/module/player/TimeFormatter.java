/*
 * Formats millisecond play times as clock text.
 */
package base.study.module.player;

import java.util.Locale;

/**
 * Formats play times for the player screens.
 */
public class TimeFormatter {

    /** The duration as minutes:seconds, with the hours in front from one hour on (01:02:03). */
    public static String formatDuration(long millis) {
        // Integer division drops the leftover milliseconds: 3,599,999 ms gives 3599 s and no
        // hours, so "59:59"; 3,600,000 ms switches to "01:00:00".
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
