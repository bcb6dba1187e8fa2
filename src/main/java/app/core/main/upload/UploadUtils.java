/*
 * Null-safe emptiness test for lists, so a missing list counts the same as one with no elements.
 */
package app.core.main.upload;

import java.util.List;

/**
 * Upload helpers.
 */
public class UploadUtils {

    /** True for a null or empty list. */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
