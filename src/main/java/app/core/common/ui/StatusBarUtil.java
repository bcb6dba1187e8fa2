/*
 * Sets the status bar colour of a window, and reads the bar's height from the system dimension.
 */
package app.core.common.ui;

import android.content.Context;
import android.os.Build;
import android.view.Window;

/**
 * Colours a window's status bar.
 */
public class StatusBarUtil {

    /** The theme colour where there is one, else the screen's own; light asks for dark icons. */
    public static void setThemedColor(Window window, int themeColor, int defaultColor, boolean light) {
        // A theme colour of 0 counts as none. Example: (0, red) gives red, while (blue, red) gives
        // blue.
        setColor(window, themeColor != 0 ? themeColor : defaultColor, light);
    }

    public static void setColor(Window window, int color, boolean light) {
        // Window.setStatusBarColor exists from API 21; older systems keep their bar as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
    }

    /** The height of the status bar in pixels, 0 where the system names none. */
    public static int getStatusBarHeight(Context context) {
        // Looked up by name in the android package; getIdentifier gives 0 when no such dimension
        // exists.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
