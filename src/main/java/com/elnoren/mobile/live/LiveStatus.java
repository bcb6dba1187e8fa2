/*
 * Plain record of a live broadcast's state, read through getters. Only livestatus has a setter, so
 * it is the one value that can be changed locally after the others have been read.
 */
package com.elnoren.mobile.live;

/**
 * A live broadcast's state: livestatus 0 not started, 1 live, 3 paused, 4 ended; ifreview 0 when
 * a replay can be watched.
 */
public class LiveStatus {
    public int livestatus;
    /**
     * The sense is inverted compared with reviewCount: ifreview 0 means a replay can be watched,
     * while reviewCount needs 1 for the same thing.
     */
    public int ifreview;

    public int getLivestatus() {
        return livestatus;
    }

    public void setLivestatus(int livestatus) {
        this.livestatus = livestatus;
    }

    public int getIfreview() {
        return ifreview;
    }

    /** Whether the live stream may be forwarded (1) or not. */
    public int forward;

    public int getForward() {
        return forward;
    }

    /** 1 once the live stream was deleted. */
    public int isDelete;
    /** 1 when the replay may be watched. */
    public int reviewCount;
    /** 1 when the viewers may reward the host. */
    public int reward;

    public int getIsDelete() {
        return isDelete;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public int getReward() {
        return reward;
    }
}
