/*
 * Wraps two file writes so that I/O errors never reach the caller: a failed copy removes its
 * target, and a failed append is only logged.
 */
package app.common.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * File helpers.
 */
public final class FileUtils2 {

    private FileUtils2() {
    }

    /** Copies from to to, replacing it; a failed copy leaves no file at to. */
    public static void copyFile(File from, File to) {
        try {
            // Commons IO creates missing parent folders of the target and overwrites any existing
            // file there.
            FileUtils.copyFile(from, to);
        } catch (IOException e) {
            // Removes a partly written target. The caller gets no signal that the copy failed.
            to.delete();
        }
    }

    /** Adds text at the end of the file, making the file and its folders when missing. */
    public static void appendText(File file, String text) {
        file.getParentFile().mkdirs();
        // Opening with append set to true keeps the existing content. FileWriter uses the platform
        // default charset.
        try (java.io.FileWriter writer = new java.io.FileWriter(file, true)) {
            writer.write(text);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }
}
