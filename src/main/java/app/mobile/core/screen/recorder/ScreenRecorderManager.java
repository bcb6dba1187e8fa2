/*
 * Screen recording for a web page through one shared instance. The order is: attach an activity,
 * optionally set config, callback and float flag, then start, which only opens the system capture
 * dialog. The host activity passes its result to onActivityResult, where the projection, recorder
 * and virtual display are built and recording begins. stop or release tears them down, and each
 * outcome reaches the page as a JSON string through report. A non-null recorder means recording,
 * and the float window follows it.
 */
package app.mobile.core.screen.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.io.File;

import app.core.mobile.jsbridge.ClientCallback;

/**
 * Records the screen to a video file that a web page asked for: it asks the system for the screen
 * capture, records into the app's cache folder and reports each change to the page's callback.
 */
public class ScreenRecorderManager {
    /**
     * Lets onActivityResult pick out the capture dialog's answer among the activity's other
     * results.
     */
    public static final int REQUEST_CAPTURE = 0x5c01;
    private static final String CLIENT_NAME = "CLIENT_SCREEN_RECORDER";
    private static final ScreenRecorderManager INSTANCE = new ScreenRecorderManager();

    private FragmentActivity activity;
    private String funConfig;
    private ClientCallback callback;
    private String timestamp;
    /**
     * -1 until a page sets it. Only 1 shows the window.
     */
    private int showFloatWindow = -1;
    private MediaProjection projection;
    private MediaRecorder recorder;
    private VirtualDisplay display;
    private File file;
    private TextView floatWindow;

    public static ScreenRecorderManager getInstance() {
        return INSTANCE;
    }

    /**
     * Every later step needs this activity: the dialog, the cache folder, the display metrics and
     * the float window.
     */
    public void attach(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setFunConfig(String funConfig) {
        this.funConfig = funConfig;
    }

    public void setCallback(ClientCallback callback) {
        this.callback = callback;
    }

    /**
     * Whether the recording shows its floating window (1 shows, 0 hides, -1 not told).
     */
    public void setShowFloatWindow(int showFloatWindow) {
        this.showFloatWindow = showFloatWindow;
        updateFloatWindow();
    }

    /**
     * Floats the window over the screen while a recording runs and the page wants it shown, and
     * takes it away otherwise.
     */
    private void updateFloatWindow() {
        // Called whenever the flag changes, after recording starts and on release, so the window
        // appears only while a recorder exists and the page asked for it.
        boolean show = showFloatWindow == 1 && recorder != null && activity != null;
        if (show && floatWindow == null) {
            floatWindow = new TextView(activity);
            floatWindow.setText(R.string.screen_recorder_recording);
            floatWindow.setTextColor(Color.WHITE);
            floatWindow.setBackgroundColor(0xCCE53935);
            // A panel window added through the activity's own window manager, so it needs no
            // overlay permission. FLAG_NOT_FOCUSABLE keeps it from taking focus.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.END;
            activity.getWindowManager().addView(floatWindow, params);
        } else if (!show && floatWindow != null) {
            activity.getWindowManager().removeView(floatWindow);
            floatWindow = null;
        }
    }

    public int getShowFloatWindow() {
        return showFloatWindow;
    }

    /**
     * Asks the system for the screen capture; recording starts once the user allows it.
     */
    public void start(String timestamp) {
        // Does nothing without an activity or while a recorder exists.
        if (activity == null || recorder != null) {
            return;
        }
        // Saved now because the file name and every report use it after the dialog returns.
        this.timestamp = timestamp;
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are left to the activity's own handling.
        if (requestCode != REQUEST_CAPTURE || activity == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            // A refusal or a missing intent reports status 0 without building anything.
            report(0);
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(resultCode, data);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Example: timestamp "171" names the file screen_171.mp4 in the app's external cache
        // folder.
        file = new File(activity.getExternalCacheDir(), "screen_" + timestamp + ".mp4");
        try {
            recorder = new MediaRecorder();
            // The setters run in MediaRecorder's required order: source, format, encoder, size and
            // file, then prepare.
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // The full screen size in pixels, matching the virtual display below so its frames
            // fill the surface.
            recorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            // The recorder's surface only exists after prepare, so the virtual display must be
            // made here, after it.
            if (projection != null) {
                display = projection.createVirtualDisplay(CLIENT_NAME, metrics.widthPixels, metrics.heightPixels,
                        metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            }
            // Only after start succeeds is the float window shown and status 1 reported.
            recorder.start();
            updateFloatWindow();
            report(1);
        } catch (Exception e) {
            // Any failure frees whatever was made, including the recorder, so isRecording turns
            // false. The page then gets 0 rather than waiting.
            e.printStackTrace();
            release();
            report(0);
        }
    }

    /**
     * Stops the recording and tells the page where the video is.
     */
    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
            // example when stopped right after starting. The error is logged, and teardown and the
            // report still follow.
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        release();
        // Sent after release. file keeps its path, because release leaves it alone.
        report(2);
    }

    /**
     * Frees the recorder and the screen capture, without telling the page.
     */
    public void release() {
        // The virtual display, which draws into the recorder's surface, goes first, then the
        // recorder, then the projection.
        if (display != null) {
            display.release();
            display = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        // With recorder now null, this always takes the float window down.
        updateFloatWindow();
    }

    public boolean isRecording() {
        // True from a successful onActivityResult until stop or release. While the dialog is open
        // it is still false.
        return recorder != null;
    }

    /**
     * status: 0 not started, 1 recording, 2 stopped (with the video's path).
     */
    private void report(int status) {
        // With no callback set, the result is dropped.
        if (callback == null) {
            return;
        }
        // The path is sent only with status 2; statuses 0 and 1 send "".
        String path = status == 2 && file != null ? file.getAbsolutePath() : "";
        // funConfig goes through JSONObject.quote, so it arrives as a JSON string, or "" when
        // null. timestamp and path are placed between quotes as they are. Example: status 1,
        // timestamp "9" and no config give {"status":1,"timestamp":"9","path":"","funConfig":""}.
        callback.onResult(CLIENT_NAME, "{\"status\":" + status + ",\"timestamp\":\"" + timestamp
                + "\",\"path\":\"" + path + "\",\"funConfig\":" + org.json.JSONObject.quote(funConfig == null ? "" : funConfig) + "}");
    }
}
