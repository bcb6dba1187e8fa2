/*
 * Static helpers that append text to a file and write debug log lines; the private constructor
 * keeps the class from being instantiated.
 */
package base.common.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * File helpers.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** Adds text at the end of file, making the file and its folder where missing. */
    public static void appendText(File file, String text) {
        // getParentFile is null for a bare file name, so the file must have a parent folder in its
        // path.
        file.getParentFile().mkdirs();
        // The true flag opens the file in append mode, keeping earlier content. Errors are printed
        // and swallowed, so the caller can't tell whether the text was written.
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Logs a debug line under the class's name. */
    public static void log(String message) {
        logDebug(FileUtil.class.getSimpleName(), message);
    }

    /** Logs a debug line under the tag. */
    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }
}
