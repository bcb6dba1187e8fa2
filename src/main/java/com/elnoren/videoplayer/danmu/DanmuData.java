package com.elnoren.videoplayer.danmu;

/**
 * The danmaku of a video as a player shows them: where in the video it stands, in milliseconds.
 */
public class DanmuData {
    private long position;

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
