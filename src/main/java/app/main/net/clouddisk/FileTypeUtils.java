/*
 * Sorts a file into kinds by the text after its last dot, compared in lower case against fixed
 * suffix lists. getSuffix pulls that text out of a path. The getters pass a suffix, or a path's
 * suffix, through kind, which returns the caller's own string on a match.
 */
package app.main.net.clouddisk;

import java.util.Arrays;
import java.util.List;

/**
 * The kinds of files by their suffix. Each getter hands the suffix back when it is of that kind,
 * and null when not.
 */
public class FileTypeUtils {
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    /**
     * Overlaps the other lists, for example mp4 and jpg, and is read only by getOpenableSuffix.
     */
    private static final List<String> OPENABLE = Arrays.asList("pdf", "txt", "doc", "docx", "xls", "xlsx",
            "ppt", "pptx", "mp3", "wav", "mp4", "jpg", "jpeg", "png", "gif");

    /** The text after the last dot of path's name, in lower case; "" when it has none. */
    public static String getSuffix(String path) {
        // Only the part after the last '/' is searched, so a dot in a folder name, as in
        // "a.b/file", yields "".
        String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // A trailing dot gives "", and a name such as ".mp4" gives "mp4".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    public static String getVideoSuffix(String suffix) {
        return kind(VIDEO, suffix);
    }

    public static String getImageSuffix(String suffix) {
        return kind(IMAGE, suffix);
    }

    /** The suffix of path when the phone's apps can open such a file. */
    public static String getOpenableSuffix(String path) {
        return kind(OPENABLE, getSuffix(path));
    }

    private static String kind(List<String> suffixes, String suffix) {
        // Hands back the argument as given, not lower-cased: "MP4" matches VIDEO and comes back as
        // "MP4". Null or an unknown suffix gives null.
        return suffix != null && suffixes.contains(suffix.toLowerCase()) ? suffix : null;
    }
}
