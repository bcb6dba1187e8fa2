/*
 * Rasterizes a drawable at the size of its current bounds into a fresh ARGB_8888 bitmap.
 */
package app.core.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Drawing helpers for drawables.
 */
public class DrawableUtils {

    /** Draws the drawable, at the size of its bounds, into a new bitmap. */
    public static Bitmap toBitmap(Drawable drawable) {
        Rect bounds = drawable.getBounds();
        // Bitmap.createBitmap rejects sizes of 0, so empty bounds still give a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, bounds.width()), Math.max(1, bounds.height()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds of (10,20,110,70) give a 100×50 bitmap, and the canvas is shifted by (-10,-20) so
        // the drawing lands at its origin.
        canvas.translate(-bounds.left, -bounds.top);
        drawable.draw(canvas);
        return bitmap;
    }
}
