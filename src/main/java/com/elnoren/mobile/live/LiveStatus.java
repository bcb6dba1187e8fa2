package com.elnoren.mobile.live;

/**
 * A live broadcast's state: livestatus 0 not started, 1 live, 3 paused, 4 ended; ifreview 0 when
 * a replay can be watched.
 */
public class LiveStatus {
    public int livestatus;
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
}
