/*
 * Gives the folders for notes' files under StoragePaths.BASE_DIR. Each call creates the folder if
 * it is missing and returns its path with a trailing slash, so callers can append a file name
 * directly.
 */
package e.app.data;

import java.io.File;

import app.core.storage.StoragePaths;

/**
 * The folders where notes keep their files on this device; each path ends with a slash.
 */
public class DbManager {

    /** The folder of the notes' working files. */
    public static String getCacheDir() {
        return folder("notes");
    }

    /** The folder of the notes' compressed pictures. */
    public static String getImageCacheDir() {
        // The nested name makes both folders, so this works even if getCacheDir has never been
        // called.
        return folder("notes/images");
    }

    private static String folder(String name) {
        File dir = new File(StoragePaths.BASE_DIR, name);
        // The result of mkdirs is not checked, so a folder that cannot be created still has its
        // path returned.
        dir.mkdirs();
        // For example, with BASE_DIR "/sdcard/app", folder("notes/images") returns
        // "/sdcard/app/notes/images/".
        return dir.getPath() + "/";
    }
}
