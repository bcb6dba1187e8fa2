/*
 * Keeps one system overlay button across pages. show creates it on first use and afterwards only
 * updates the URL, enabled flag and label; dismiss removes it. A click toggles
 * ClassCastScreenManager between casting the most recently shown URL and stopping, then refreshes
 * the label from its casting flag.
 */
package app.mobile.cast;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.study.screencast.ClassCastScreenManager;

/**
 * The floating cast button of a PPT page: tapping it casts the page to the classroom screen, or
 * stops the cast.
 */
public class ClassCastManager {
    private static final int SOURCE_WEB = 2;
    private static final ClassCastManager INSTANCE = new ClassCastManager();

    private TextView button;
    private WindowManager windowManager;
    private String url;

    public static ClassCastManager getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the button over other apps for the page at url; enabled 1 lets it cast.
     */
    public void show(Activity activity, String url, int enabled) {
        // Stored before the button check, so a later show for a new page redirects the existing
        // button's click.
        this.url = url;
        if (button == null) {
            // The application context is used for both the window manager and the view, so the
            // overlay holds no reference to the activity passed in.
            windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Activity.WINDOW_SERVICE);
            button = new TextView(activity.getApplicationContext());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClassCastScreenManager cast = ClassCastScreenManager.getInstance();
                    if (cast.casting) {
                        cast.stopCast(SOURCE_WEB);
                    } else {
                        // Reads the field at click time, not the url argument, so the latest show
                        // wins.
                        cast.startCast(ClassCastManager.this.url, SOURCE_WEB);
                    }
                    // The label is read from the casting flag right after the start or stop call.
                    updateText();
                }
            });
            // The overlay type is TYPE_APPLICATION_OVERLAY from Android O on and TYPE_PHONE
            // before; either needs the draw-over-apps permission. FLAG_NOT_FOCUSABLE leaves key
            // input and outside touches to the windows below.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            windowManager.addView(button, params);
        }
        // Any value other than 1, such as 0 or 2, disables the button.
        button.setEnabled(enabled == 1);
        updateText();
    }

    /**
     * True from the first show until dismiss, whether or not a cast runs.
     */
    public boolean isShowing() {
        return button != null;
    }

    public void dismiss() {
        if (button != null) {
            windowManager.removeView(button);
            // Nulling the field makes the next show build and add a fresh button.
            button = null;
        }
    }

    private void updateText() {
        // Needs button to exist. show and the click both call it only then.
        button.setText(ClassCastScreenManager.getInstance().casting ? "结束投屏" : "投屏");
    }
}
