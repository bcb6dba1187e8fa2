/*
 * Shortens an int count to at most one decimal in ten-thousands.
 */
package app.main.module.group.util;

import java.util.Locale;

/**
 * Short forms of counts for list rows.
 */
public class NumberFormatUtils {

    /** The count as it is, or in ten-thousands with one decimal from 10000 on ("1.2万"). */
    public static String format(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // Example: 12345 gives 1.2345 and prints "1.2万". Locale.ROOT keeps a dot as the decimal
        // mark in every locale, and negative counts stay on the branch above and print as they
        // are.
        return String.format(Locale.ROOT, "%.1f万", count / 10000f);
    }
}
