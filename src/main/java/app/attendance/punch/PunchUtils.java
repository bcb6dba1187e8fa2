package app.attendance.punch;

import android.content.Context;
import android.content.res.Resources;

/**
 * Helpers of the clock-in screens.
 */
public class PunchUtils {

    /**
     * Whether the device shows a navigation bar at the bottom of the screen.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * The navigation bar's height in pixels, 0 when it is not known.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
