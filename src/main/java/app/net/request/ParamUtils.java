/*
 * Adds one request parameter to a map, skipping null values so no null entry is ever stored.
 */
package app.net.request;

import java.util.Map;

/** Fills request parameters. */
public class ParamUtils {

    /** Puts value under key, leaving out a null value. */
    public static <V> void putParam(Map<String, V> params, String key, V value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
