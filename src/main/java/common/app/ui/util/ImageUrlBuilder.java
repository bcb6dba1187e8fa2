/*
 * All three overloads end in the four-argument build, which appends w and h to the url, and mode
 * only when it is nonzero.
 */
package common.app.ui.util;

import android.text.TextUtils;

/**
 * Adds the size query that asks the image server for a scaled copy.
 */
public class ImageUrlBuilder {

    /** The url for a square image of the given side in pixels. */
    public static String build(String url, int size) {
        return build(url, size, size);
    }

    /** The url for an image of the given width and height in pixels. */
    public static String build(String url, int width, int height) {
        return build(url, width, height, 0);
    }

    /** The url for an image of the given size and scaling mode; mode 0 leaves the mode out. */
    public static String build(String url, int width, int height, int mode) {
        // An empty or null url, or a side of zero or less, returns the url unchanged.
        if (TextUtils.isEmpty(url) || width <= 0 || height <= 0) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        // An existing query is extended: a.png?v=2 at 100 by 50 gives a.png?v=2&w=100&h=50, while
        // a.png gives a.png?w=100&h=50.
        builder.append(url.contains("?") ? '&' : '?').append("w=").append(width).append("&h=").append(height);
        if (mode != 0) {
            builder.append("&mode=").append(mode);
        }
        return builder.toString();
    }
}
