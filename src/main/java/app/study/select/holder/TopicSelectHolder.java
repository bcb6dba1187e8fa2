/*
 * One process-wide list of chosen topics behind methods that lock the instance.
 */
package app.study.select.holder;

import com.elnoren.mobile.group.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * The topics chosen in a select screen, in the order chosen.
 */
public class TopicSelectHolder {
    private static final TopicSelectHolder INSTANCE = new TopicSelectHolder();
    private final List<Topic> topics = new ArrayList<>();

    public static TopicSelectHolder getInstance() {
        return INSTANCE;
    }

    public synchronized int size() {
        return topics.size();
    }

    public synchronized Topic get(int index) {
        return topics.get(index);
    }

    /**
     * No method removes topics, so each one added stays for the life of the process.
     */
    public synchronized void add(Topic topic) {
        topics.add(topic);
    }
}
