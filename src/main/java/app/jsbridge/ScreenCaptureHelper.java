/*
 * One shared instance keeps a media projection between pictures. start builds the projection from
 * the grant's intent the first time, mirrors the screen into a one-image reader through a virtual
 * display, then turns the first frame into a bitmap that is cropped and written out. attach and
 * setCaptureIntent set the crop and density that later starts use. release drops the projection,
 * so the next start needs a fresh grant.
 */
package app.jsbridge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.common.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Takes pictures of the screen through a media projection: the first start needs the intent the
 * user's grant returned; the projection is then kept for later pictures until release.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCaptureHelper {

    /** Told when a picture starts, where it was saved, or why it failed. */
    public interface CaptureListener {
        void onStart();

        void onCaptured(String path);

        void onError(String msg);
    }

    private static final ScreenCaptureHelper INSTANCE = new ScreenCaptureHelper();

    /**
     * Image callbacks run on this main-looper handler, so onCaptured and the write failure's
     * onError reach the listener on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaProjection projection;
    /**
     * The number of rows cut from the picture's top; 0 keeps the whole screen.
     */
    private int cropTop;
    /**
     * A value of 0 or less makes start use the display's own density.
     */
    private int densityDpi;

    public static ScreenCaptureHelper getInstance() {
        return INSTANCE;
    }

    /** Whether a projection is kept, so a picture needs no new grant. */
    public boolean isRecording() {
        return projection != null;
    }

    /** Leaves the top rows (the status bar) out of the pictures. */
    public void attach(int cropTop) {
        this.cropTop = cropTop;
    }

    /** The screen density the pictures are taken at; the display's own when not set. */
    public void setCaptureIntent(int densityDpi) {
        this.densityDpi = densityDpi;
    }

    /**
     * Saves a picture of the screen as a JPEG at path, and a copy at cachePath when it is given.
     * data is the grant's intent, or null to use the kept projection.
     */
    public void start(Context context, Intent data, final CaptureListener listener, final String path, final String cachePath) {
        listener.onStart();
        // A kept projection wins over a new intent; the intent is used only when no projection is
        // held.
        if (projection == null && data != null) {
            MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            projection = manager.getMediaProjection(Activity.RESULT_OK, data);
        }
        // With neither a kept projection nor an intent, the listener hears onError right after
        // onStart, on the calling thread.
        if (projection == null) {
            listener.onError("No screen capture permission");
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        // At most one image is buffered, which is enough for the single frame this start reads.
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        final VirtualDisplay display = projection.createVirtualDisplay("screen_capture", width, height,
                densityDpi > 0 ? densityDpi : metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                reader.getSurface(), null, handler);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                // acquireLatestImage can give null when no new frame is ready; the listener stays
                // set and waits for the next one.
                Image image = imageReader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                // The listener is removed before any work, so later frames from the mirror don't
                // write the file again.
                reader.setOnImageAvailableListener(null, null);
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                // Rows in the buffer may be padded. With a row stride of 4352 bytes and 4 bytes a
                // pixel, rows are 1088 pixels wide on a 1080-pixel screen, so the bitmap is made
                // that wide to match the buffer and is cropped back to width below.
                int rowWidth = plane.getRowStride() / plane.getPixelStride();
                Bitmap bitmap = Bitmap.createBitmap(rowWidth, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                image.close();
                // The display and reader serve only this picture and are freed once the pixels are
                // copied; the projection itself stays kept.
                display.release();
                reader.close();
                // Clamped so that at least one row remains. A cropTop of 80 on a 2340-row screen
                // keeps rows 80 to 2339, which is 2260 rows; a crop of the full height or more
                // leaves only the last row.
                int top = Math.min(cropTop, height - 1);
                Bitmap picture = Bitmap.createBitmap(bitmap, 0, top, width, height - top);
                try (OutputStream out = new FileOutputStream(path)) {
                    // JPEG quality is 90, and try-with-resources closes the stream whether or not
                    // the write succeeds.
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    listener.onError(e.getMessage());
                    return;
                }
                // The copy is made only after the write succeeded; its outcome isn't checked, and
                // onCaptured still reports path.
                if (!TextUtils.isEmpty(cachePath)) {
                    CommonUtils.copyFile(new File(path), new File(cachePath));
                }
                listener.onCaptured(path);
            }
        }, handler);
    }

    /** Stops the kept projection. */
    public void release() {
        // Does nothing when no projection is kept; afterwards isRecording is false and start needs
        // an intent again.
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }
}
