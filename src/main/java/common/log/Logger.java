/*
 * Each overload ends in Log.d, Log.i or Log.e, using the fixed tag Logger where no tag is given.
 */
package common.log;

import android.util.Log;

/**
 * Writes the app's log lines to the Android log.
 */
public class Logger {

    private static final String TAG = "Logger";

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void debug(String tag, String message) {
        // String.valueOf makes a null message log as the text null instead of failing.
        Log.d(tag, String.valueOf(message));
    }

    /** Formats the message with String.format before writing it. */
    public static void debug(String format, Object... args) {
        // A call with two strings picks debug(tag, message), not this overload; debug("x=%d", 5)
        // logs x=5 under the tag Logger.
        debug(TAG, String.format(format, args));
    }

    public static void info(String message) {
        info(TAG, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    /** Writes the message followed by the values, for example "upload starting [note1]". */
    public static void info(String tag, String message, Object... values) {
        // For example, info("T", "upload", "n1", 2) logs "upload [n1, 2]" under the tag T.
        info(tag, message + " " + java.util.Arrays.toString(values));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
