/*
 * Holds, for each unit id, a map from department id to person count, through one shared instance
 * whose methods all lock on it. The counts live only in memory and are never written to the
 * device.
 */
package app.contacts.sync.cache;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The person count of each department, by unit.
 */
public class ContactMapCache {
    private static ContactMapCache instance;
    private final Map<String, Map<String, Integer>> maps = new HashMap<>();

    public static synchronized ContactMapCache getInstance(Context context) {
        if (instance == null) {
            instance = new ContactMapCache();
        }
        return instance;
    }

    /** Keeps the unit's counts; replace drops the counts kept before. */
    public synchronized void saveMap(String unitId, Map<String, Integer> counts, boolean replace) {
        // Example: with {"3":2} kept, saving {"7":1} without replace gives {"3":2,"7":1}, and with
        // replace gives {"7":1}. A first save copies the given map, so later changes to the
        // caller's map don't reach it.
        if (replace || !maps.containsKey(unitId)) {
            maps.put(unitId, new HashMap<>(counts));
        } else {
            maps.get(unitId).putAll(counts);
        }
    }

    public synchronized Map<String, Integer> getMap(String unitId) {
        // Null for a unit never saved; otherwise the kept map itself, not a copy.
        return maps.get(unitId);
    }
}
