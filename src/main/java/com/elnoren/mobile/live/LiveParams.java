package com.elnoren.mobile.live;

/**
 * What identifies a live broadcast: its stream name and video id.
 */
public class LiveParams {
    public String streamName;
    public String vdoid;

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }
}
