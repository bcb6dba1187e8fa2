/*
 * Thin wrappers over Log.d, with a fixed tag or one the caller gives.
 */
package app.main.debug.log;

import android.util.Log;

/**
 * Debug output of the app.
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void log(String message) {
        // String.valueOf turns a null message into "null", so Log.d always gets a string.
        Log.d(TAG, String.valueOf(message));
    }

    public static void print(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
