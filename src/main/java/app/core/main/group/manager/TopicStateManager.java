/*
 * Holds a single shared map from topic id to an int state, guarded by the instance lock; clear
 * empties it.
 */
package app.core.main.group.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * What the open group screen changed in its topics (read, pinned, moved), by topic id, until the
 * screen closes.
 */
public class TopicStateManager {
    private static final TopicStateManager INSTANCE = new TopicStateManager();
    private final Map<Long, Integer> states = new HashMap<>();

    public static TopicStateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        states.clear();
    }
}
