/*
 * Resizes a bitmap to a target width or height and works out the other side from the aspect ratio,
 * optionally turning the result afterwards. It also decodes image files at a reduced sample size
 * to save memory. The rotating overloads scale first and rotate second, so the target size applies
 * to the unturned image; a 90-degree turn swaps the final width and height.
 */
package app.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Scales bitmaps keeping their aspect ratio.
 */
public class BitmapScaler {

    /** Scales bitmap so that its height is height. */
    public static Bitmap scaleByHeight(Bitmap bitmap, int height) {
        // Float division keeps the ratio exact before rounding. A 400x300 bitmap scaled to height
        // 150 gets width round(400 * 0.5) = 200.
        int width = Math.round(bitmap.getWidth() * (height / (float) bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Scales bitmap so that its width is width. */
    public static Bitmap scaleByWidth(Bitmap bitmap, int width) {
        // Example: a 400x300 bitmap scaled to width 100 gets height round(300 * 0.25) = 75.
        int height = Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Scales bitmap so that its height is height, turned by rotation degrees. */
    public static Bitmap scaleByHeight(Bitmap bitmap, int height, int rotation) {
        return rotate(scaleByHeight(bitmap, height), rotation);
    }

    /** Scales bitmap so that its width is width, turned by rotation degrees. */
    public static Bitmap scaleByWidth(Bitmap bitmap, int width, int rotation) {
        return rotate(scaleByWidth(bitmap, width), rotation);
    }

    private static Bitmap rotate(Bitmap bitmap, int rotation) {
        // Zero skips the matrix and returns the scaled bitmap itself, so no further copy is made.
        if (rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // Filtering smooths the turn. For angles that are not a multiple of 90, the new bitmap is
        // the bounding box of the turned image, so it is larger than the input.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** bitmap scaled to width by height. */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Decodes the image file at path, sampled down by powers of two until it fits width by height. */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while the next halving still meets both targets. For a 4000x3000
        // image and a 1000x1000 target, size 2 gives 2000x1500, which passes; size 4 would give
        // 1000x750, below the target height. So the image decodes at 2000x1500, never below the
        // target.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        // The second pass decodes the real pixels, using the power-of-two sample size just chosen.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
