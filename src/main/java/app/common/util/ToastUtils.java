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
            show(context, context.getString(resId));
        }
    }

    /** Shows the text, for the long duration when longDuration is true. */
    public static void show(Context context, CharSequence text, boolean longDuration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** Tells the user that there is no network connection. */
    public static void showNoNetwork(Context context) {
        show(context, "网络连接不可用，请检查网络设置");
    }
}
