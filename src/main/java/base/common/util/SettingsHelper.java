/*
 * Static helpers for the settings screen. saveStyle stores StyleHelper.styleIndex in its own
 * preferences file. onCacheCleaned deletes the entries of the cache folder in a background task
 * and updates a progress TextView. onResumePage applies the brightness stored through
 * BrightnessPrefs to each page's window.
 */
package base.common.util;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.task.MyAsyncTask;

import java.io.File;

import base.app.module.style.StyleHelper;
import base.app.ui.util.BrightnessPrefs;
import base.app.ui.util.BrightnessUtil;

/**
 * What the settings screen does with its values: keeps the style, clears the cache with progress
 * and applies the saved brightness to the screens.
 */
public class SettingsHelper {
    public static final String PREFS = "settings";
    public static final String KEY_STYLE = "style_index";

    public static void saveStyle(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_STYLE, StyleHelper.styleIndex).apply();
    }

    /** Deletes the app's cached files, showing the progress in the screen's tvClearCacheProgress. */
    public static void onCacheCleaned(final Activity activity) {
        final TextView progressView = activity.findViewById(R.id.tvClearCacheProgress);
        // Listed once on the caller's thread before the task starts. The result is null when the
        // folder can't be read, which counts as zero entries.
        final File[] files = activity.getCacheDir().listFiles();
        new MyAsyncTask<Void, Integer, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                int count = files == null ? 0 : files.length;
                for (int i = 0; i < count; i++) {
                    delete(files[i]);
                    // Progress is counted per top-level entry, not per byte. Integer division
                    // rounds down: 4 entries give 25, 50, 75, 100 and 3 give 33, 66, 100. The loop
                    // doesn't run when count is 0, so there is no division by zero.
                    publishProgress((i + 1) * 100 / count);
                }
                return null;
            }

            @Override
            public void onProgressUpdate(Integer... values) {
                progressView.setText(values[0] + "%");
            }

            @Override
            public void onPostExecute(Void result) {
                // Shown even when nothing was deleted or some deletions failed, because the
                // results of delete are ignored.
                progressView.setText(R.string.clear_cache_done);
            }
        }.execute();
    }

    /**
     * Deletes depth first: children go before their folder because File.delete removes only empty
     * directories. listFiles returns null for plain files, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Applies the saved brightness, if any, to the page. */
    public static void onResumePage(Activity activity) {
        float brightness = BrightnessPrefs.getSavedBrightness(activity);
        // An exact comparison works here because the marker is stored and read back as the same
        // float, -1.
        if (brightness != -1.0F) {
            BrightnessUtil.setWindowBrightness(activity, brightness);
        }
    }

    /** Nothing of the page is kept when it pauses; the brightness is saved when the drag ends. */
    public static void onPausePage(Activity activity) {
    }

    /** The brightness changed on the page: it is the window's already, nothing else follows. */
    public static void onBrightnessChanged(Activity activity) {
    }
}
