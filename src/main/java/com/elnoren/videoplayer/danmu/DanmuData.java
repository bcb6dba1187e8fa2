/*
 * Holds the comments of one video and a position in milliseconds, which is 0 until set.
 */
package com.elnoren.videoplayer.danmu;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * The danmaku of a video as a player shows them: the comments, each at its time, and where in the
 * video it stands, in milliseconds.
 */
public class DanmuData {
    private long position;
    /**
     * Final and handed out as is by getDanmakus, so callers such as DanmuController.send add to
     * this very list.
     */
    private final List<BaseDanmaku> danmakus = new ArrayList<>();

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public List<BaseDanmaku> getDanmakus() {
        return danmakus;
    }
}
