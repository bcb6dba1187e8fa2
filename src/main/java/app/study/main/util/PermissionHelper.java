/*
 * request calls onGranted at once when the permission is already held. Otherwise it starts the
 * system request and returns, and the answer comes back to the activity under requestCode, not to
 * the callback.
 */
package app.study.main.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for a permission and tells the callback when it is held. The overlay permission is asked on
 * the system settings page, opened for result requestCode; other permissions are asked with the
 * system prompt.
 */
public class PermissionHelper {

    /** The permission that senders of the app's own broadcasts hold: only the app itself. */
    public static String getBroadcastPermission(Context context) {
        return context.getPackageName() + ".permission.BROADCAST";
    }

    public interface Callback {
        void onGranted(String permission);

        void onDenied(String permission);
    }

    public static void request(Activity activity, String permission, String rationale, int requestCode, Callback callback) {
        // The overlay permission cannot be asked through the runtime prompt, so it is tested with
        // canDrawOverlays rather than checkSelfPermission.
        if ("android.permission.SYSTEM_ALERT_WINDOW".equals(permission)) {
            // Below Android 6.0 (M) the overlay permission is held from install, so it counts as
            // granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
                callback.onGranted(permission);
            } else {
                // The "package:" uri opens this app's own entry on the overlay settings page.
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName())), requestCode);
            }
        } else if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted(permission);
        } else {
            // The result arrives in the activity's onRequestPermissionsResult with this
            // requestCode.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
