/*
 * Null-safe emptiness check: a null collection counts as empty, like one with no elements.
 */
package app.core.util.collection;

import java.util.Collection;

/**
 * Collection checks.
 */
public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
