/*
 * Holds one process-wide map of topic pages, created eagerly; clear is synchronized so it can be
 * called from any thread.
 */
package app.topic;

import java.util.HashMap;
import java.util.Map;

/**
 * The topic pages kept in memory; cleared when a topic changed so that lists load it again.
 */
public class TopicCacheManager {
    private static final TopicCacheManager INSTANCE = new TopicCacheManager();
    private final Map<String, Object> pages = new HashMap<>();

    public static TopicCacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        pages.clear();
    }
}
