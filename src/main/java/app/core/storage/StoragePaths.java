/*
 * Builds paths under a fixed subfolder of external storage; the base path is fixed once, when the
 * class loads.
 */
package app.core.storage;

import android.os.Environment;

import java.io.File;

/**
 * The app's folder on external storage.
 */
public class StoragePaths {
    public static final String BASE_DIR = Environment.getExternalStorageDirectory() + "/elnoren";

    /** The app's folder for files made on the way, such as compressed images; made when missing. */
    public static String getCacheDir() {
        File dir = new File(BASE_DIR, "cache");
        // mkdirs also creates BASE_DIR when it is missing.
        dir.mkdirs();
        return dir.getPath();
    }
}
