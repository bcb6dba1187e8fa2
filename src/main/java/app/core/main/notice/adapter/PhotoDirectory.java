package app.core.main.notice.adapter;

import java.util.ArrayList;
import java.util.List;

import app.main.config.AppPaths;

/**
 * The photo folders of the album read so far.
 */
public class PhotoDirectory {
    private static final PhotoDirectory INSTANCE = new PhotoDirectory();
    private final List<String> directories = new ArrayList<>();

    /** The folder where the photos taken in the app are kept. */
    public static String getPath() {
        return AppPaths.rootPath + "photo/";
    }

    public static PhotoDirectory getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        directories.clear();
    }
}
