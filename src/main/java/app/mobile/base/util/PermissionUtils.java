/*
 * Two helpers for the system overlay permission: a check through Settings.canDrawOverlays, and an
 * intent that opens the overlay settings. Nothing waits for the settings screen's outcome, so
 * callers check again afterwards.
 */
package app.mobile.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Checks and asks for the permissions that the system grants in its settings.
 */
public class PermissionUtils {
    /**
     * Whether the app may draw over other apps.
     */
    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system setting where the user lets the app draw over other apps.
     */
    public static void openOverlaySettings(Activity activity) {
        // The package: URI points the settings screen at this app rather than at the full list of
        // apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
