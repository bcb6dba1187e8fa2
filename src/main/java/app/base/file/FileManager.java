/*
 * Singleton that resolves folder names against StoragePaths.BASE_DIR without touching the disk, so
 * the returned folder exists only if something has created it.
 */
package app.base.file;

import java.io.File;

import app.core.storage.StoragePaths;

/**
 * The app's folders on external storage, by name.
 */
public class FileManager {
    private static final FileManager INSTANCE = new FileManager();

    public static FileManager getInstance() {
        return INSTANCE;
    }

    /** The folder of the name under the app's folder; it may not exist yet. */
    public File getDir(String name) {
        return new File(StoragePaths.BASE_DIR, name);
    }
}
