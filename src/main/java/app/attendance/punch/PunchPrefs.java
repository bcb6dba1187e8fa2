/*
 * Thin wrapper over one private SharedPreferences file named "punch". Each getter reads with its
 * default. Each saver writes with apply(), which updates memory at once and writes to disk later,
 * so a read right after sees the new value.
 */
package app.attendance.punch;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the automatic clock-in keeps between runs: whether clock-in and clock-out are made for the
 * user (both on until turned off), the last punch and the last clearing of reminders.
 */
public class PunchPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("punch", Context.MODE_PRIVATE);
    }

    public static boolean isCardPunchEnabled(Context context) {
        // No setter for either flag appears here; each reads true until false has been written
        // under its key.
        return prefs(context).getBoolean("cardPunch", true);
    }

    public static boolean isWifiPunchEnabled(Context context) {
        return prefs(context).getBoolean("wifiPunch", true);
    }

    public static long getLastPunchTime(Context context) {
        // 0 means no punch has been saved yet.
        return prefs(context).getLong("lastPunchTime", 0);
    }

    public static void saveLastPunchTime(Context context, long time) {
        prefs(context).edit().putLong("lastPunchTime", time).apply();
    }

    public static long getLastRemindTime(Context context) {
        return prefs(context).getLong("lastRemindTime", 0);
    }

    /** Keeps now as the last clearing of reminders. */
    public static void saveRemindTime(Context context) {
        // The time is taken here in epoch milliseconds, the same unit getLastRemindTime returns.
        prefs(context).edit().putLong("lastRemindTime", System.currentTimeMillis()).apply();
    }
}
