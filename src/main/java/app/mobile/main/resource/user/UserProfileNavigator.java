/*
 * Starts LoginInfoActivity from the given activity, passing uid, puid and title as string extras
 * under those same names.
 */
package app.mobile.main.resource.user;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.login.ui.LoginInfoActivity;

/**
 * Opens a user's profile, under the title the caller gives.
 */
public class UserProfileNavigator {
    public static void open(Activity activity, String uid, String puid, String title, int from) {
        activity.startActivity(new Intent(activity, LoginInfoActivity.class).putExtra("uid", uid)
                .putExtra("puid", puid).putExtra("title", title));
    }
}
