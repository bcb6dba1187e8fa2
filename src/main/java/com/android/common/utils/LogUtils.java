/*
 * Thin wrappers over android.util.Log: print and d write debug lines under the shared tag, while
 * log and e take the caller's tag at info and error level.
 */
package com.android.common.utils;

import android.util.Log;

/**
 * The app's log lines.
 */
public class LogUtils {
    public static final String TAG = "ElnorenMobile";

    public static void print(String message) {
        Log.d(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    /** Logs the message with the error's stack. */
    public static void e(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
