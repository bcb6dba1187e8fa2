/*
 * Keeps one float in private SharedPreferences; the file and the key have the same name. The -1
 * default marks that nothing is saved, which is why SettingsHelper.onResumePage checks for that
 * value.
 */
package base.app.ui.util;

import android.content.Context;

/**
 * The window brightness the user chose, from 0 to 1; -1 when none is saved.
 */
public class BrightnessPrefs {
    public static final String PREFS = "brightness";
    public static final String KEY_BRIGHTNESS = "brightness";

    public static float getSavedBrightness(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getFloat(KEY_BRIGHTNESS, -1.0F);
    }

    public static void saveBrightness(Context context, float brightness) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putFloat(KEY_BRIGHTNESS, brightness).apply();
    }
}
