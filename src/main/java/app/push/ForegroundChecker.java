/*
 * Reads the calling process's own memory state from the system and returns true only when its
 * importance is exactly foreground; a visible or service level counts as false.
 */
package app.push;

import android.app.ActivityManager;

/**
 * Whether the app's process is in the foreground.
 */
public class ForegroundChecker {

    public static boolean isForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
