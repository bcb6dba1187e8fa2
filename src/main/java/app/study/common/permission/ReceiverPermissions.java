/*
 * Builds the permission name from the package name: for package a.b it returns
 * a.b.permission.BROADCAST.
 */
package app.study.common.permission;

import android.content.Context;

/**
 * The permission that the app's own broadcasts carry, so only the app can send them.
 */
public class ReceiverPermissions {

    public static String getPermission(Context context) {
        return context.getPackageName() + ".permission.BROADCAST";
    }
}
