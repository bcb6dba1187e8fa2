/*
 * Opens the schedule page in the in-app web view under the mine_schedule title, and reads the
 * unread count kept in private preferences.
 */
package app.todo.sync;

import android.content.Context;

import com.elnoren.mobile.R;

import app.core.mobile.study.browser.WebLauncher;
import app.net.ApiUrls;

/**
 * The schedule entry of the me tab: opens the schedule and counts its unread items.
 */
public class GroupNavigator {
    public static final String SCHEDULE_URL = ApiUrls.APPS + "schedule";
    public static final String PREFS = "schedule";
    public static final String KEY_UNREAD = "unread_count";

    public static void openSchedule(Context context) {
        WebLauncher.open(context, context.getString(R.string.mine_schedule), SCHEDULE_URL);
    }

    /** The schedule items not read yet, as last synced. */
    public static int getUnreadCount(Context context) {
        // Returns 0 when no count has been stored under unread_count yet.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_UNREAD, 0);
    }
}
