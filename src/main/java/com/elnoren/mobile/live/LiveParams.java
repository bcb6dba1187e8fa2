package com.elnoren.mobile.live;

/**
 * What identifies a live broadcast: its stream name, video id and live id.
 */
public class LiveParams {
    public String streamName;
    public String vdoid;
    public String liveId;
    /** The user who broadcasts. */
    public String puid;

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public String getPuid() {
        return puid;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }
}
