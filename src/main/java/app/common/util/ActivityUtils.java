/*
 * Tells whether a context can still host UI. Null counts as invalid, an activity counts as invalid
 * once it is finishing or destroyed, and any other context counts as valid.
 */
package app.common.util;

import android.app.Activity;
import android.content.Context;

/**
 * Activity helpers.
 */
public final class ActivityUtils {

    /**
     * Private, so the class only offers its static check.
     */
    private ActivityUtils() {
    }

    /** True when context is missing, or an activity that is finishing or gone: no UI may go on it. */
    public static boolean isInvalid(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        // Any context that is not an activity, such as the application context, is reported valid.
        return false;
    }
}
