/*
 * Turns a Number, or the text of any other object, into an int, with 0 as the fallback.
 */
package toolkit.util;

/**
 * Reads numbers out of loosely typed values.
 */
public class NumberUtils {

    /** The value as an int, or 0 where it is none. */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // Text is trimmed, read as a double and cut toward zero, so " 3.9 " gives 3 and "-2.5"
            // gives -2. Text that doesn't parse gives 0.
            return value == null ? 0 : (int) Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
