/*
 * Thin wrappers that pass an intent straight to the activity's startActivity or
 * startActivityForResult.
 */
package app.study.main.base;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts activities.
 */
public class ActivityStarter {

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
