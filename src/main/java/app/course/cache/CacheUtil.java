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
}
