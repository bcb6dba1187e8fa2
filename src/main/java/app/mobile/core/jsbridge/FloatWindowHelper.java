/*
 * Puts one tappable image into the current activity's decor view, and records its urls and open
 * flag in a private preferences file. setup writes the preferences first, removes any image left
 * from before, then adds a new one when asked. dismiss clears the open flag and removes the view.
 * The one image is tracked in the shared instance, so a new setup on another activity takes the
 * image off the earlier one.
 */
package app.mobile.core.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.core.mobile.study.browser.WebLauncher;

/**
 * The floating image that a page puts over the screen; a click opens its special page. What it
 * shows is kept in preferences, where FloatWindowUtils reads it for the pages.
 */
public class FloatWindowHelper {
    public static final String PREFS_NAME = "float_window";
    private static final FloatWindowHelper INSTANCE = new FloatWindowHelper();

    private ImageView floatView;

    public static FloatWindowHelper getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the image and page urls and, when show, puts the image over the activity's screen.
     */
    public static void setup(final Activity activity, String imageUrl, final String detailUrl, boolean show) {
        // apply writes in the background. Both urls are stored even when show is false.
        prefs(activity).edit().putString("specialImageUrl", imageUrl).putString("specialUrl", detailUrl)
                .putBoolean("floatOpen", show).apply();
        // Removing the earlier image first keeps at most one on screen.
        INSTANCE.removeView();
        if (show) {
            ImageView view = new ImageView(activity);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens with an empty title and the page url given to this setup.
                    WebLauncher.open(activity, "", detailUrl);
                }
            });
            Glide.with(activity).load(imageUrl).into(view);
            // 64 dp in pixels: a density of 2.0 gives a 128 px square, placed at the bottom end
            // corner.
            int size = (int) (64 * activity.getResources().getDisplayMetrics().density);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                    new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.BOTTOM));
            // Kept so that dismiss and the next setup can find it.
            INSTANCE.floatView = view;
        }
    }

    /**
     * Takes the image off the screen and marks it closed.
     */
    public void dismiss() {
        if (floatView != null) {
            // Uses the context the view was made with, which is the activity passed to setup.
            prefs(floatView.getContext()).edit().putBoolean("floatOpen", false).apply();
            removeView();
        }
    }

    private void removeView() {
        // A view that is already detached is only forgotten.
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        // Cleared in every case, so a later dismiss does nothing.
        floatView = null;
    }
}
