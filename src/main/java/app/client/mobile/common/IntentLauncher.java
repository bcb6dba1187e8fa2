/*
 * Thin static wrappers around Activity.startActivity and startActivityForResult. With these,
 * callers can start screens through one place given only an Activity.
 */
package app.client.mobile.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens from places that hold only an activity.
 */
public class IntentLauncher {

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
