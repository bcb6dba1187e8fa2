/*
 * Four independent counters with getters and setters and no logic; each stays 0 until set, and
 * nothing here checks their range or ties one to another.
 */
package com.elnoren.mobile.resource.flower;

/**
 * The flower (petal) counts of a course or subject: subscriptions, praises, topics and reads.
 */
public class SubFlowerData {
    private int subCount;
    private int praiseCount;
    private int topicCount;
    private int readCount;

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }
}
