/*
 * Both methods pass their text to ToastUtils.show. toast first looks the text up from a string
 * resource, and toastText skips null or empty text.
 */
package app.mobile.tools.toast;

import android.content.Context;
import android.text.TextUtils;

import app.common.util.ToastUtils;

/**
 * Shows toasts of a string resource or a text; an empty text shows none.
 */
public class ToastCompat {

    public static void toast(Context context, int resId) {
        // The resource text is shown even when it is empty.
        ToastUtils.show(context, context.getString(resId));
    }

    public static void toastText(Context context, String text) {
        if (!TextUtils.isEmpty(text)) {
            ToastUtils.show(context, text);
        }
    }
}
