/*
 * Keeps one DanmuData and mirrors it into the view. prepare loads every stored comment into the
 * view. send appends a comment to both the data and the view. seekTo records only the position,
 * and show and hide switch visibility. prepare must run before send, because send writes into the
 * data that prepare set.
 */
package com.elnoren.videoplayer.danmu;

import android.content.Context;
import android.view.View;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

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

    /** Hands the view the data's comments, each shown at its time; without data a new empty one starts at 0. */
    public void prepare(Context context, DanmuData data) {
        // A null argument becomes an empty DanmuData whose position is 0, so send and seekTo have
        // data to work on after prepare.
        danmuData = data != null ? data : new DanmuData();
        for (BaseDanmaku danmaku : danmuData.getDanmakus()) {
            danmakuView.addDanmaku(danmaku);
        }
    }

    /** Adds the viewer's comment at position, in milliseconds, and shows it. */
    public void send(CharSequence text, long position) {
        BaseDanmaku danmaku = new BaseDanmaku();
        danmaku.text = text;
        danmaku.setTime(position);
        // Stored in the data as well as in the view, so a later prepare with this same data shows
        // it again.
        danmuData.getDanmakus().add(danmaku);
        danmakuView.addDanmaku(danmaku);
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
