/*
 * Finds where an image address is cached by passing straight through to ImageCacheUtils.
 */
package app.common.image;

import app.base.cache.ImageCacheUtils;

/**
 * The image cache.
 */
public class ImageCache {

    /** Where the image of the address is kept in the cache. */
    public static String getCachePath(String url) {
        return ImageCacheUtils.getCachePath(url);
    }
}
