package app.core.main.notice.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo folders of the album read so far.
 */
public class PhotoDirectory {
    private static final PhotoDirectory INSTANCE = new PhotoDirectory();
    private final List<String> directories = new ArrayList<>();

    public static PhotoDirectory getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        directories.clear();
    }
}
