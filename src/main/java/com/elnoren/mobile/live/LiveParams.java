package com.elnoren.mobile.live;

/**
 * What identifies a live broadcast: its stream name, video id and live id.
 */
public class LiveParams {
    public String streamName;
    public String vdoid;
    public String liveId;

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }
}
