/*
 * Offers a varargs emptiness test over any number of collections.
 */
package lib.common.mobile.tools;

import java.util.Collection;

/**
 * Collection checks.
 */
public class CollectionUtils {

    /** True when no collection is given or every one given is null or empty. */
    public static boolean isEmpty(Collection... collections) {
        if (collections == null) {
            return true;
        }
        // Returns false at the first non-empty collection. For example, isEmpty(null, [1]) is
        // false, while isEmpty(null, []) is true.
        for (Collection collection : collections) {
            if (collection != null && !collection.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
