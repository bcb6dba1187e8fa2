/*
 * Maps an image url to a file path on external storage by the url's MD5 hash, so the same url and
 * size type always map to the same file.
 */
package app.base.cache;

import android.os.Environment;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

import java.io.File;

/**
 * Gives the local file paths under which images are cached.
 */
public class ImageCacheUtils {

    private static final String CACHE_DIR = "elnoren/imageCache";

    /** The cache path for the image at url (or any key): the directory and the key's hash. */
    public static String getCachePath(String url) {
        return getCachePath(url, "");
    }

    /** The cache path for the image at url in the given size type; an empty type gives the plain path. */
    @SuppressWarnings("deprecation")
    public static String getCachePath(String url, String sizeType) {
        // The directory is created on first use, so the returned path's folder exists whenever
        // storage is writable.
        File dir = new File(Environment.getExternalStorageDirectory(), CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A null url is hashed as an empty string, so every null url shares one path.
        String name = Hashing.md5().hashString(url == null ? "" : url, Charsets.UTF_8).toString();
        if (sizeType != null && sizeType.length() > 0) {
            // Example: size type "small" gives <hash>_small beside the plain <hash>, so sizes of
            // one image never overwrite each other.
            name += "_" + sizeType;
        }
        return new File(dir, name).getAbsolutePath();
    }
}
