/*
 * A single check, tolerant of null, that tells whether an activity can still be used for UI.
 */
package app.common.util;

import android.app.Activity;

/**
 * Activity checks.
 */
public class ActivityUtil {

    /** Whether the activity is finishing or gone. */
    public static boolean isDestroyed(Activity activity) {
        // The null test comes first, so a null activity returns true without any of its methods
        // being called.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
