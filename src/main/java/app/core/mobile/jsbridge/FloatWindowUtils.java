/*
 * Reads the floating image's state from the preferences file that FloatWindowHelper names, opening
 * the preferences afresh on each call. The keys here must match those that are written. A key
 * never written reads as not open, or as an empty url.
 */
package app.core.mobile.jsbridge;

import android.content.Context;
import android.content.SharedPreferences;

import app.mobile.core.jsbridge.FloatWindowHelper;

/**
 * Reads what FloatWindowHelper keeps of the floating image: whether it shows and its urls.
 */
public class FloatWindowUtils {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FloatWindowHelper.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isFloatOpen(Context context) {
        return prefs(context).getBoolean("floatOpen", false);
    }

    public static String getSpecialUrl(Context context) {
        return prefs(context).getString("specialUrl", "");
    }

    public static String getSpecialImageUrl(Context context) {
        return prefs(context).getString("specialImageUrl", "");
    }
}
