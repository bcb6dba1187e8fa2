/*
 * Builds unique strings from the current milliseconds joined by an underscore to a random UUID.
 */
package app.mobile.kit.common;

import java.util.UUID;

/**
 * Seeds for names that must not repeat.
 */
public class SeedProvider {

    /**
     * A new seed on every call.
     */
    public static String get() {
        return System.currentTimeMillis() + "_" + UUID.randomUUID();
    }
}
