/*
 * Receives the video-recorded broadcast and passes its path extra to the listener given at
 * construction.
 */
package com.selnevio.recordereditor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Told (through the local broadcast manager) that a video was recorded; hands its path on.
 */
public class RecorderVideoReceiver extends BroadcastReceiver {
    public static final String ACTION_VIDEO_RECORDED = "com.selnevio.recordereditor.VIDEO_RECORDED";
    public static final String EXTRA_PATH = "path";

    /** Told the path of the recorded video. */
    public interface OnVideoRecordedListener {
        void onVideoRecorded(String path);
    }

    /**
     * Set once in the constructor; onReceive calls it for every broadcast that carries a path.
     */
    private final OnVideoRecordedListener listener;

    public RecorderVideoReceiver(OnVideoRecordedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String path = intent.getStringExtra(EXTRA_PATH);
        // A broadcast without a path is ignored, so the listener never gets null.
        if (path != null) {
            listener.onVideoRecorded(path);
        }
    }
}
