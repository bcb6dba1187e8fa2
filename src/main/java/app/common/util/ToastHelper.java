/*
 * Forwards to ToastUtils. showRes resolves the string itself, so it needs a non-null context,
 * while show with an int leaves the null check to ToastUtils.
 */
package app.common.util;

import android.content.Context;

/**
 * Shows a toast.
 */
public class ToastHelper {

    public static void show(Context context, String text) {
        ToastUtils.show(context, text);
    }

    public static void showRes(Context context, int resId) {
        ToastUtils.show(context, context.getString(resId));
    }

    public static void show(Context context, int resId) {
        ToastUtils.show(context, resId);
    }
}
