/*
 * Stores push-registration state in a private SharedPreferences file: the device token, the time
 * it was last registered, add and cancel result codes, and a push-accept flag. The time is written
 * by saveTokenTime and read back through isWithinHours using the same "yyyy-M-d HH:mm:ss" pattern,
 * so both must keep that format. Every write uses commit, so the value is on disk before the
 * method returns.
 */
package app.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PrefsStore {
    /**
     * Callers in this package pass literal strings such as "token" and "token_Time" rather than
     * these constants, so a renamed value here must also be changed at those call sites.
     */
    public static final String PREFS_NAME = "push_shared_data";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_TOKEN_TIME = "token_Time";
    public static final String KEY_ADD_CLIENT_STATE = "add_client_state";
    public static final String KEY_CANCEL_CLIENT_STATE = "cancel_client_state";
    public static final String KEY_FIRST_ADD_CLIENT_STATE = "first_add_client_state";
    public static final String KEY_ACCEPT_PUSH_MSG = "accept_push_msg";

    /**
     * Returns true only when the saved time is not in the future and no more than the given number
     * of hours old. For example, a gap of 90,000,000 ms is 25 hours, which fails a 24-hour limit.
     * A string that does not match the pattern makes parse throw, and callers treat that as stale.
     */
    public static boolean isWithinHours(String tokenTimeStr, Integer hours) throws Exception {
        boolean within = false;
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        Date today = new Date(System.currentTimeMillis());
        // The current time is formatted and parsed again so that both sides have whole-second
        // precision before they are subtracted.
        String currDateTime = fmt.format(today);
        Date savedtokenTime = fmt.parse(tokenTimeStr);
        Date currTime = fmt.parse(currDateTime);
        long diff = currTime.getTime() - savedtokenTime.getTime();
        // A saved time later than now, such as after a clock change, counts as not recent.
        if (diff < 0) {
            return false;
        }
        // Despite the name, this value is elapsed hours: milliseconds divided by 3,600,000.
        double ndays =  1.0 * diff / (1000 * 60 * 60);
        // Compare against the caller's hour limit.
        if (ndays <= hours) {
            within = true;
        } else {
            within = false;
        }
        return within;
    }

    public static String getString2(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        // A missing key reads as an empty string, which callers test with TextUtils.isEmpty to
        // mean no token or no saved time.
        String result = preferences.getString(key, "");
        return result;
    }

    public static int getInt2(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        // A missing key reads as 0, so isAdded and isCancelled stay false until a result has been
        // saved.
        return preferences.getInt(key, 0);
    }

    public static boolean getBoolean2(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        // A missing key defaults to true, so an unset flag reads as enabled.
        return preferences.getBoolean(key, true);
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void saveToken(Context context, String token) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("token", token);
        editor.commit();
    }

    public static void saveTokenTime(Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        // The format must stay identical to the one in isWithinHours, or later parses will throw
        // and force re-registration.
        String createCheckTime = sdf.format(new Date(System.currentTimeMillis()));

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("token_Time", createCheckTime);
        editor.commit();
    }

    public static boolean hasToken(Context context) {
        return !TextUtils.isEmpty(getString2(context, "token"));
    }

    public static void clearTokenTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The key is set to an empty string rather than removed, and readers treat that the same
        // as never saved.
        editor.putString("token_Time", "");
        editor.commit();
    }
}
