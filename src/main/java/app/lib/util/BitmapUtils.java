/*
 * Two stateless helpers: saveBitmap prepares the target folder and then streams the compressed
 * JPEG, and scale delegates to createScaledBitmap with filtering on.
 */
package app.lib.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves and scales bitmaps.
 */
public class BitmapUtils {

    /** Writes bitmap to path as a JPEG, making its folder; true when it was written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        // The result of mkdirs is ignored; if the folder cannot be made, opening the stream throws
        // an IOException and the method returns false.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 of 100; try-with-resources closes the stream on success and on failure
            // alike.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** bitmap scaled to width by height. */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
