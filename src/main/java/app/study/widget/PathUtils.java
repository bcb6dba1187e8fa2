/*
 * Tells whether a path string holds no characters, treating null as empty.
 */
package app.study.widget;

/**
 * File path helpers.
 */
public class PathUtils {

    /** True for a null or empty path. */
    public static boolean isEmpty(String path) {
        return path == null || path.length() == 0;
    }
}
