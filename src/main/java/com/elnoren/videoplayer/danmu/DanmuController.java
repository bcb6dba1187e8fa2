package com.elnoren.videoplayer.danmu;

import android.content.Context;
import android.view.View;

/**
 * Runs a player's danmaku view: the data it shows, the time it stands at, and whether it shows.
 */
public class DanmuController {
    private final VideoDanmakuView danmakuView;
    private DanmuData danmuData;

    public DanmuController(VideoDanmakuView danmakuView) {
        this.danmakuView = danmakuView;
    }

    public DanmuData getDanmuData() {
        return danmuData;
    }

    /** Shows the data, from its position on; without data a new empty one starts at 0. */
    public void prepare(Context context, DanmuData data) {
        danmuData = data != null ? data : new DanmuData();
    }

    public void seekTo(long position) {
        if (danmuData != null) {
            danmuData.setPosition(position);
        }
    }

    public void show() {
        danmakuView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        danmakuView.setVisibility(View.GONE);
    }
}
