/*
 * Stores and reads typed values in one private SharedPreferences file and picks the typed getter
 * or putter by the value's runtime type. The typed helpers getInt, getString and putString go
 * through the generic get and put.
 */
package app.note.upload;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings kept on the device: each value under its key, with the type it was put with.
 */
public class PrefUtils {

    private static final String NAME = "app_prefs";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable by this app alone.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** Saves value (a String, Integer, Long, Float or Boolean) under key. */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Anything else, null included, is stored as its String.valueOf text, so a null value
            // is saved as "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, while readers in this process see the new value
        // at once.
        editor.apply();
    }

    /** The value under key, of the type of defaultValue, or defaultValue when none was saved. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defaultValue) {
        SharedPreferences prefs = prefs(context);
        // Because of the contains check, defaultValue comes back only for a missing key, never for
        // a stored one.
        if (!prefs.contains(key)) {
            return defaultValue;
        }
        Object value;
        // The getter is chosen by defaultValue's type, so it must match the type the key was saved
        // with; otherwise SharedPreferences throws ClassCastException, for example when a saved
        // Long is read with an Integer default.
        if (defaultValue instanceof Integer) {
            value = prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            value = prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            value = prefs.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            value = prefs.getBoolean(key, (Boolean) defaultValue);
        } else {
            // A null defaultValue also lands here and reads the key as a String.
            value = prefs.getString(key, (String) defaultValue);
        }
        return (T) value;
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return get(context, key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return get(context, key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
