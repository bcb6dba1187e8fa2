package app.main.mobile.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects too big for an Intent from one screen to the next: the opening screen puts them
 * under a key, the opened one gets and removes them.
 */
public class NoteCache {

    private static final NoteCache INSTANCE = new NoteCache();
    private final Map<String, Object> values = new HashMap<>();

    public static NoteCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void remove(String key) {
        values.remove(key);
    }
}
