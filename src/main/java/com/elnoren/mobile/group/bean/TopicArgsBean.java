/*
 * Bundles a group, a topic and an origin code for a topic screen. The group and topic are fixed at
 * construction.
 */
package com.elnoren.mobile.group.bean;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;

/**
 * What a topic screen opens with: the group, the topic and where it was opened from (4 a web
 * page, 8 a course page).
 */
public class TopicArgsBean {
    private final Group group;
    private final Topic topic;
    /**
     * The only mutable field. setFrom lets a caller change the origin after the bean has been
     * built.
     */
    private int from;

    public TopicArgsBean(Group group, Topic topic, int from) {
        this.group = group;
        this.topic = topic;
        this.from = from;
    }

    public Group getGroup() {
        return group;
    }

    public Topic getTopic() {
        return topic;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
