/*
 * Stores reminder contents in private SharedPreferences, keyed by their numeric ids as strings and
 * written asynchronously with apply.
 */
package remind.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.reminder.bean.RemindBean;

import java.util.List;

/**
 * The reminders set on this device, each with the content it reminds of, kept by id.
 */
public class RemindManager {
    private static final String PREFS = "reminders";

    /** Sets each reminder, gives it an id, and returns the same instances. */
    public static List<RemindBean> addReminds(Context context, List<RemindBean> beans, String content) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // Ids start at the current time in milliseconds and count up. Three beans added at time
        // 1000 get 1000, 1001 and 1002, each stored with the same content.
        long id = System.currentTimeMillis();
        for (RemindBean bean : beans) {
            bean.setId(id);
            editor.putString(String.valueOf(id), content);
            id++;
        }
        editor.apply();
        return beans;
    }

    /** Changes the content of the reminder set under id. */
    public static void updateRemind(Context context, long id, String content) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(String.valueOf(id), content).apply();
    }
}
