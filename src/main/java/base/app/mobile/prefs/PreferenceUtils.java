/*
 * Static helpers that open the named private preference file on every call and read or write a
 * single key. Writes use apply, so they return before the value reaches disk, while later reads in
 * this process already see the new value.
 */
package base.app.mobile.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value in a named preference file.
 */
public class PreferenceUtils {

    private static SharedPreferences prefs(Context context, String name) {
        // MODE_PRIVATE keeps the file to this app; each call asks the context for the file again.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The default comes back only when the key is absent; a key stored with another type makes the
     * read throw ClassCastException.
     */
    public static int getInt(Context context, String name, String key, int defaultValue) {
        return prefs(context, name).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String name, String key, int value) {
        prefs(context, name).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String name, String key, long defaultValue) {
        return prefs(context, name).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String name, String key, long value) {
        prefs(context, name).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String name, String key, String defaultValue) {
        return prefs(context, name).getString(key, defaultValue);
    }

    public static void putString(Context context, String name, String key, String value) {
        prefs(context, name).edit().putString(key, value).apply();
    }
}
