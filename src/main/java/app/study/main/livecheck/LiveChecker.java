/*
 * Lets a live start only when both the camera and microphone permissions are held: check tests
 * each one and calls onPass at once if both are granted.
 */
package app.study.main.livecheck;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks that a live can be started here: the camera and the microphone are allowed. Where one is
 * not, it is asked for and the check does not pass.
 */
public class LiveChecker {
    public static final int REQUEST_PERMISSIONS = 61240;

    public interface Callback {
        void onPass();
    }

    public static void check(Activity activity, Callback callback) {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Both permissions are requested, even one already held, and the method returns,
                // so onPass never runs on this call; the answer reaches the activity under
                // REQUEST_PERMISSIONS.
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS);
                return;
            }
        }
        callback.onPass();
    }
}
