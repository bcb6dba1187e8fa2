/*
 * A process-wide singleton map whose entries live until they are removed or replaced. Every method
 * locks the instance, so threads see one another's puts. An unknown key gives null.
 */
package app.core.main.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Values handed from one screen to the next in memory, by key.
 */
public class MemoryCache {
    private static final MemoryCache INSTANCE = new MemoryCache();
    private final Map<String, Object> values = new HashMap<>();

    public static MemoryCache getInstance() {
        return INSTANCE;
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized void remove(String key) {
        values.remove(key);
    }
}
