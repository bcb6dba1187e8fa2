/*
 * Builds the path of the photo folder under external storage, ending with a separator so callers
 * can append a file name directly.
 */
package app.topic.editor;

import android.os.Environment;

import java.io.File;

/**
 * Where the photos taken for posts and replies are kept.
 */
public class ImageStorage {

    /** The folder of taken photos, ending with a separator. */
    public static String getImageDir() {
        return new File(Environment.getExternalStorageDirectory(), "elnoren/images").getPath() + File.separator;
    }
}
