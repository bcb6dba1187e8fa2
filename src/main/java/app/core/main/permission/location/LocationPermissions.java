/*
 * Answers whether the app holds Android's fine and coarse location permissions. Each check runs at
 * call time through ContextCompat, so results reflect changes the user made since the last call.
 */
package app.core.main.permission.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Location permission checks.
 */
public class LocationPermissions {

    /** Both the fine and the coarse location are granted. */
    public static boolean isGranted(Context context) {
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Only one of them is granted. */
    public static boolean isPartlyGranted(Context context) {
        // True for exactly one grant: fine granted with coarse denied gives true; both granted or
        // both denied gives false.
        return !isGranted(context) && (granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    /** Granted after the user came back from the settings. */
    public static boolean isGrantedAfterSettings(Context context) {
        // Runs the same check as isGranted.
        return isGranted(context);
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
