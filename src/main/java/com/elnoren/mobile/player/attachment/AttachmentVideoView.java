/*
 * Wraps a full-size VideoView. Once play is called, a Runnable on this view's message queue
 * reposts itself every second and reports the position and duration while the video plays.
 * Completion is passed on to the PlayListener. The Runnable keeps posting itself until it is
 * removed, so stopPlay must be called to end the polling.
 */
package com.elnoren.mobile.player.attachment;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.elnoren.mobile.clouddisk.CloudObject;

/**
 * Plays a note's video attachment in place and tells its listener the position once a second.
 */
public class AttachmentVideoView extends FrameLayout {

    /** Told the playing position and the end of the video, in milliseconds. */
    public interface PlayListener {
        void onComplete();

        void onProgress(long position, long duration);
    }

    /** Told of the player's own events (full screen, close). */
    public interface OnVideoEventListener {
    }

    private final VideoView videoView;
    private PlayListener listener;
    /**
     * Reposts itself every 1000 ms whether or not the video is playing, so while playback is
     * paused the loop stays alive but reports nothing.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (listener != null && videoView.isPlaying()) {
                listener.onProgress(videoView.getCurrentPosition(), videoView.getDuration());
            }
            postDelayed(this, 1000L);
        }
    };

    public AttachmentVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setOnCompletionListener(player -> {
            if (listener != null) {
                listener.onComplete();
            }
        });
    }

    public void setVideoListener(PlayListener listener) {
        this.listener = listener;
    }

    /** Plays the stored object's file; the title is shown by the player's controls. */
    public void play(Activity activity, CloudObject cloudObject, String title) {
        // The title is only set as this view's content description, and the activity argument is
        // not used in this method.
        setContentDescription(title);
        videoView.setVideoPath(cloudObject.getHttp());
        videoView.start();
        // Removing before posting keeps a second call to play from starting a second polling loop.
        removeCallbacks(progress);
        post(progress);
    }

    public void stopPlay() {
        // Polling stops before playback does, so no progress is reported for a stopped player.
        removeCallbacks(progress);
        videoView.stopPlayback();
    }

    public void seekTo(int position) {
        // The position is in milliseconds, the same unit the listener receives.
        videoView.seekTo(position);
    }
}
