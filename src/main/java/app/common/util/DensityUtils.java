/*
 * Converts dp and sp to whole pixels and reports the screen size and density. Every call reads
 * these values from the display metrics of the context's resources.
 */
package app.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts between dp, sp and pixels, and reads the screen size.
 */
public class DensityUtils {

    /** Pixels for the given dp, rounded. */
    public static int dp2px(Context context, float dp) {
        // Example: 16dp at density 2.0 gives 32px. Math.round rounds halves up, so 1.25dp at
        // density 2.0 (2.5) gives 3.
        return Math.round(dp * metrics(context).density);
    }

    /** Pixels for the given sp, rounded. */
    public static int sp2px(Context context, float sp) {
        // scaledDensity also includes the user's font-size setting, so sp results change with that
        // setting and dp results do not.
        return Math.round(sp * metrics(context).scaledDensity);
    }

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        // Width and height come from the current metrics, so they swap when the orientation
        // changes.
        return metrics(context).widthPixels;
    }

    /** Screen height in pixels. */
    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** Screen density in dots per inch. */
    public static int getScreenDensity(Context context) {
        return metrics(context).densityDpi;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
