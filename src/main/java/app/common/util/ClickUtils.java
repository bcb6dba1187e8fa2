/*
 * Filters out double taps with one timestamp shared by every caller, so a click anywhere in the
 * app counts against the next click anywhere else.
 */
package app.common.util;

import android.view.View;

/**
 * Ignores a click that comes too soon after the last one.
 */
public class ClickUtils {
    /**
     * Wall-clock time of the last check in milliseconds. It starts at 0, so the first call is
     * never fast.
     */
    private static long lastClickTime;

    /** A second click within 500 ms of the last one is too fast. */
    public static boolean isFastClick(View view) {
        return isFastClick(500L);
    }

    /** A second click within 500 ms of the last one is too fast. */
    public static boolean isFastClick() {
        return isFastClick(500L);
    }

    /**
     * Synchronized so that reading and updating lastClickTime happen together when several threads
     * call.
     */
    public static synchronized boolean isFastClick(long interval) {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < interval;
        // Updated even for a rejected click, so steady tapping keeps being rejected until a gap of
        // interval passes.
        lastClickTime = now;
        return fast;
    }
}
