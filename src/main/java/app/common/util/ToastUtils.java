/*
 * Shows toasts through the application context, and every overload shows nothing for a null
 * context or an empty text. The overloads that take a duration reduce it to either short or long.
 */
package app.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows short messages to the user as toasts.
 */
public class ToastUtils {

    /** Shows the text briefly; a null context or an empty text shows nothing. */
    public static void show(Context context, CharSequence text) {
        show(context, text, false);
    }

    /** Shows the string resource briefly. */
    public static void show(Context context, int resId) {
        if (context != null) {
            // The resource is resolved only after the null check. An empty string then shows
            // nothing.
            show(context, context.getString(resId));
        }
    }

    /** Shows the text, for the long duration when longDuration is true. */
    public static void show(Context context, CharSequence text, boolean longDuration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The application context keeps the toast from holding on to an activity.
        Toast.makeText(context.getApplicationContext(), text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** Shows the text for the Toast duration given. */
    public static void show(Context context, CharSequence text, int duration) {
        // Any value other than LENGTH_LONG, including a custom number, gives the short toast.
        show(context, text, duration == Toast.LENGTH_LONG);
    }

    /**
     * Shows the text for the Toast duration given, or the long one when longDuration is true, at
     * the gravity given with yOffset from it.
     */
    public static void show(Context context, CharSequence text, int duration, boolean longDuration, int gravity, int yOffset) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Either flag selects the long duration.
        boolean isLong = longDuration || duration == Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(context.getApplicationContext(), text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // The x offset is always 0. yOffset moves the toast away from the edge that gravity picks.
        toast.setGravity(gravity, 0, yOffset);
        toast.show();
    }

    /** Tells the user that there is no network connection. */
    public static void showNoNetwork(Context context) {
        // A fixed message, shown for the short duration.
        show(context, "网络连接不可用，请检查网络设置");
    }
}
