/*
 * Reads the system brightness through an application context. It sets brightness statically on an
 * Activity because that value belongs to that one window only.
 */
package base.app.ui.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Reads the system brightness and sets a window's own brightness.
 */
public class BrightnessUtil {
    private final Context context;

    private BrightnessUtil(Context context) {
        this.context = context;
    }

    public static BrightnessUtil getInstance(Context context) {
        // Each call makes a new instance; keeping the application context means no Activity is
        // held.
        return new BrightnessUtil(context.getApplicationContext());
    }

    /** The system brightness, 0 to 255. */
    public int getSystemBrightness() {
        // Returns the default 255, the top of the range, when the setting isn't found.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /** Sets the window's brightness, 0 to 1. */
    public static void setWindowBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // A negative value such as -1 gives control back to the system brightness for this window.
        params.screenBrightness = brightness;
        // setAttributes applies the change; editing the fetched params alone does not take effect.
        activity.getWindow().setAttributes(params);
    }
}
