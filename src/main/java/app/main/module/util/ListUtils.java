/*
 * Null-tolerant emptiness test that takes any Collection, not just lists.
 */
package app.main.module.util;

import java.util.Collection;

/**
 * Small checks on lists.
 */
public class ListUtils {

    /** True for null or an empty list. */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
