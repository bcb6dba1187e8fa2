package app.core.storage;

import android.os.Environment;

/**
 * The app's folder on external storage.
 */
public class StoragePaths {
    public static final String BASE_DIR = Environment.getExternalStorageDirectory() + "/elnoren";
}
