/*
 * Holds the activity that permission requests are made through; the activity is fixed at
 * construction.
 */
package app.permission.core;

import android.app.Activity;

/**
 * Asks the user of the activity for permissions.
 */
public class PermissionRequest {
    private final Activity activity;

    public PermissionRequest(Activity activity) {
        this.activity = activity;
    }
}
