/*
 * Combines image loading with view and system helpers that share no state. getInstance configures
 * the shared Universal Image Loader once, with a downloader that rewrites each network address
 * through ApiUrls.forServer. load() uses Glide instead and skips requests for a missing view or a
 * dead activity. The remaining methods save bitmaps, show or hide the keyboard, format times, find
 * a running task and build query strings.
 */
package app.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.client.common.context.AppRuntime;
import app.net.ApiUrls;

/**
 * Loads images into views with Glide, and the small helpers that go with showing them.
 */
public class ImageLoader2 {

    /**
     * The image loader that the list screens share, set up with its defaults on first use; its
     * images come where the server setting says.
     */
    public static synchronized ImageLoader getInstance() {
        // The library's loader is a process-wide singleton. This method is synchronized so that
        // two first callers cannot both run init.
        ImageLoader loader = ImageLoader.getInstance();
        // Configures only on the first call. A loader already set up elsewhere keeps its own
        // configuration.
        if (!loader.isInited()) {
            // The configuration uses the app runtime's context, not the context of any caller.
            Context context = AppRuntime.getInstance().getContext();
            loader.init(new ImageLoaderConfiguration.Builder(context).imageDownloader(new BaseImageDownloader(context) {
                @Override
                protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                    // Only network fetches are rewritten. File, content and other addresses go
                    // through the downloader's other paths unchanged.
                    return super.getStreamFromNetwork(ApiUrls.forServer(imageUri), extra);
                }
            }).build());
        }
        return loader;
    }

    /** Loads the image at url into the view. */
    public static void load(Context context, String url, ImageView imageView) {
        load(context, url, imageView, 0);
    }

    /** Loads the image at url into the view, showing placeholder while it loads and if it fails. */
    public static void load(Context context, String url, ImageView imageView, int placeholder) {
        // Glide refuses to start a load for a destroyed activity, so the method returns early
        // instead. A null context also stops here.
        if (imageView == null || isDestroyed(context)) {
            return;
        }
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(placeholder);
        // For an activity context, Glide ties the request to that activity's lifecycle.
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /** True when the context is missing or is an activity that is finishing or destroyed. */
    public static boolean isDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        // Only an activity can be finishing or destroyed, so any other context counts as alive.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    /** Writes the bitmap as a JPEG to path; false when it could not be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        // A bare file name has no parent folder, so mkdirs is skipped rather than called on null.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // The result of compress is returned, so false also covers an encode that failed.
            // Quality 100 is the highest JPEG setting.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Shows the soft keyboard for the view. */
    public static void showSoftInput(Context context, View view) {
        // Focus comes first so the keyboard has a focused view to attach to. SHOW_IMPLICIT lets
        // the system decline to show it.
        view.requestFocus();
        inputMethodManager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Hides the soft keyboard shown for the view. */
    public static void hideSoftInput(Context context, View view) {
        // Uses the view's window token, so the view must be attached to a window for the keyboard
        // to hide.
        inputMethodManager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager inputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** The time in milliseconds as year-month-day hour:minute. */
    public static String formatTime(long millis) {
        // Makes a new formatter on every call, since SimpleDateFormat is not thread-safe. The
        // device's default time zone and locale apply.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** The running task whose base activity belongs to the package, or null. */
    @SuppressWarnings("deprecation")
    public static ActivityManager.RunningTaskInfo getRunningTask(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 20 tasks. On recent platform versions the list holds only the caller's
        // own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = manager == null ? null : manager.getRunningTasks(20);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                // The first match in the returned order wins. Tasks without a base activity are
                // skipped.
                if (task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName())) {
                    return task;
                }
            }
        }
        return null;
    }

    /** The query "?name=value&..." with each value URL-encoded. */
    public static String buildParams(String[] names, String[] values) {
        StringBuilder query = new StringBuilder();
        // Stops at the shorter array, so extra names or values are dropped, and empty arrays give
        // an empty text. Names go in as given; only values are encoded. Example: names {a, b} and
        // values {"x y", "1"} give ?a=x+y&b=1.
        for (int i = 0; i < names.length && i < values.length; i++) {
            query.append(i == 0 ? '?' : '&').append(names[i]).append('=').append(StringUtils2.encode(values[i]));
        }
        return query.toString();
    }
}
