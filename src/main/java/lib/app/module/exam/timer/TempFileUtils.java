/*
 * Static helper for deleting snapshot files.
 */
package lib.app.module.exam.timer;

import java.io.File;

/**
 * Removes the temporary files the exam's snapshots leave.
 */
public class TempFileUtils {

    /** Deletes file when it exists; false when it is still there. */
    public static boolean delete(File file) {
        // True for null or missing files; otherwise whatever delete returns.
        return file == null || !file.exists() || file.delete();
    }
}
