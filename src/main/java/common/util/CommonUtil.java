/*
 * Both checks treat null the same as empty, so callers need no separate null test.
 */
package common.util;

import java.util.Collection;

/**
 * Small checks on texts and collections.
 */
public class CommonUtil {

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isTextEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
