/*
 * Process-wide singleton map of cached resource data, guarded by synchronized methods. Entries are
 * keyed by the catalog id and the key joined with a slash.
 */
package app.core.mobile.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Data of opened resources kept in memory, one entry per catalog id and key.
 */
public class CacheStore {
    private static final CacheStore INSTANCE = new CacheStore();

    private final Map<String, Object> entries = new HashMap<>();

    public static CacheStore getInstance() {
        return INSTANCE;
    }

    /**
     * Drops what is kept for the resource.
     */
    public synchronized void clear(String cataid, String key) {
        // Removing a key that is not present does nothing.
        entries.remove(cataid + "/" + key);
    }
}
