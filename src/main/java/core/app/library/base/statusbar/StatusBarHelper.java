/*
 * Each getStatusBar call wraps the given activity in a new helper, which changes only that
 * activity's window.
 */
package core.app.library.base.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Sets how a screen's status bar looks.
 */
public class StatusBarHelper {
    private final Activity activity;

    private StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarHelper getStatusBar(Activity activity) {
        return new StatusBarHelper(activity);
    }

    /** Light: dark icons on a light status bar; otherwise light icons. */
    public void setLightStatusBar(boolean light) {
        // Before Android M the light flag does not exist, so the call does nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit is set or cleared; the other system UI flags read from
            // the decor view are kept.
            flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }
}
