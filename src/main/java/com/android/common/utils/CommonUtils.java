/*
 * Tap throttling keeps the last accepted time per key in one static map; the other helpers wrap a
 * null-or-empty check and a commons-io copy.
 */
package com.android.common.utils;

import android.os.SystemClock;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers shared by the screens: repeat-tap guard, list and file helpers.
 */
public class CommonUtils {

    private static final long FAST_CLICK_MILLIS = 500L;
    /**
     * Grows by one entry per distinct key and is never pruned; guarded by the class lock of the
     * synchronized method.
     */
    private static final Map<String, Long> lastClickTimes = new HashMap<>();

    /** True when the previous tap was less than 500 ms ago. */
    public static boolean isFastClick() {
        return isFastClick(FAST_CLICK_MILLIS);
    }

    /** True when the previous tap was less than interval ms ago. */
    /**
     * True when the action named key ran less than the usual interval ago.
     */
    public static boolean isFastClick(String key) {
        return isFastClick(key, FAST_CLICK_MILLIS);
    }

    /**
     * All keyless overloads share one map entry, so a tap anywhere throttles the next keyless
     * check everywhere.
     */
    public static boolean isFastClick(long interval) {
        return isFastClick("", interval);
    }

    /** True when the previous tap with the same key was less than interval ms ago; records this tap otherwise. */
    public static synchronized boolean isFastClick(String key, long interval) {
        // elapsedRealtime ignores changes to the wall clock.
        long now = SystemClock.elapsedRealtime();
        Long last = lastClickTimes.get(key);
        // A rejected tap doesn't move the time: with 500 ms, taps at 0, 300 and 600 ms give false,
        // true, false.
        if (last != null && now - last < interval) {
            return true;
        }
        lastClickTimes.put(key, now);
        return false;
    }

    /** True for a null or empty collection. */
    public static boolean isAllEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Copies source to target; false when the copy failed. */
    public static boolean copyFile(File source, File target) {
        try {
            FileUtils.copyFile(source, target);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
