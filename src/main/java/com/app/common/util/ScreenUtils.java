/*
 * Reads screen sizes from the context's resources.
 */
package com.app.common.util;

import android.content.Context;

/**
 * Sizes of the screen's parts.
 */
public class ScreenUtils {

    /** The height of the status bar in pixels, or 0 when the system doesn't say. */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system resource doesn't exist, hence the guard.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /** The width of the screen in pixels. */
    public static int getScreenWidth(Context context) {
        // Follows the current orientation: the shorter side in portrait, the longer in landscape.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The height of the screen in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
