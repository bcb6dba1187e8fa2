/*
 * Writes a style index, a refresh time and a sync time under fixed keys into the private
 * preferences file PREFS. Each write uses apply(), so the new value is visible in memory at once
 * while the disk write finishes later.
 */
package app.course.cache;

import android.content.Context;

/**
 * Small values the app keeps between runs.
 */
public class CacheUtil {
    public static final String PREFS = "cache_util";

    public static void saveStyleIndex(Context context, int styleIndex) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("style_index", styleIndex).apply();
    }

    /**
     * The time is stored exactly as given, and its unit is the caller's.
     */
    public static void saveRefreshTime(Context context, long time) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong("refresh_time", time).apply();
    }

    public static void saveSyncTime(Context context, long time) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong("sync_time", time).apply();
    }
}
