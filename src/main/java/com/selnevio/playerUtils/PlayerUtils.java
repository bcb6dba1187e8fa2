/*
 * Drives one MediaPlayer at a time and reports its position to a listener. prepare builds the
 * player for a path and wires its prepared, completion, seek and error events both to the status
 * field and to the listener. play, pause and the seek methods then act on that player and are
 * ignored while the status is IDLE. While playing, a ticker on the main thread reports the
 * position every 500 ms, and release drops both the player and the ticker.
 */
package com.selnevio.playerUtils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

import app.recorder.notedetail.media.MediaPlayerListener;

/**
 * Plays the recording of a note and tells its listener the position every half second, when the
 * media is ready, done or failed.
 */
public class PlayerUtils {

    public enum Status {IDLE, PREPARED, PLAYING, PAUSED}

    /** How far the seek buttons jump, in milliseconds. */
    private static final int SEEK_STEP = 15000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private MediaPlayerListener listener;
    private Status status = Status.IDLE;

    /**
     * Reposts itself only while the status is PLAYING, so a pause, completion or error ends the
     * loop at its next run.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (status == Status.PLAYING) {
                reportProgress();
                handler.postDelayed(this, 500);
            }
        }
    };

    /** Readies the media at path; the listener hears its length once it can play. */
    public void prepare(String path, MediaPlayerListener listener) {
        // Frees any earlier player and stops its ticker first, so one instance never drives two
        // players.
        release();
        this.listener = listener;
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            status = Status.PREPARED;
            listener.onPathChanged(formatTime(mp.getDuration()));
        });
        player.setOnCompletionListener(mp -> {
            status = Status.PAUSED;
            reportProgress();
            listener.onComplete();
        });
        player.setOnSeekCompleteListener(mp -> reportProgress());
        player.setOnErrorListener((mp, what, extra) -> {
            status = Status.IDLE;
            listener.onError();
            // Returning true marks the error as handled, so the completion listener is not called
            // after it.
            return true;
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            // When setDataSource or prepareAsync fails, the status stays IDLE from release, so
            // play() keeps returning false.
            listener.onError();
        }
    }

    public Status getStatus() {
        return status;
    }

    /** Starts or resumes playing; false when the media isn't ready. */
    public boolean play() {
        if (status == Status.IDLE) {
            return false;
        }
        player.start();
        status = Status.PLAYING;
        // Removing the ticker first keeps a second play() from running two tickers, which would
        // report twice as often.
        handler.removeCallbacks(ticker);
        handler.post(ticker);
        return true;
    }

    public void pause() {
        if (status == Status.PLAYING) {
            player.pause();
            status = Status.PAUSED;
        }
    }

    /** Moves to position (milliseconds); the listener hears the new position once there. */
    public void seekTo(int position) {
        if (status != Status.IDLE) {
            // Clamped to 0..duration: with a 60000 ms track, 70000 becomes 60000, and seekBackward
            // at 10000 asks for -5000, which becomes 0.
            player.seekTo(Math.max(0, Math.min(position, player.getDuration())));
        }
    }

    public void seekForward() {
        if (status != Status.IDLE) {
            seekTo(player.getCurrentPosition() + SEEK_STEP);
        }
    }

    public void seekBackward() {
        if (status != Status.IDLE) {
            seekTo(player.getCurrentPosition() - SEEK_STEP);
        }
    }

    public void setLooping(boolean looping) {
        // Checks the player rather than the status, so looping and muting can be set while the
        // media is still preparing.
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void setMuted(boolean muted) {
        if (player != null) {
            player.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        }
    }

    public void release() {
        handler.removeCallbacks(ticker);
        if (player != null) {
            player.release();
            player = null;
        }
        status = Status.IDLE;
    }

    private void reportProgress() {
        // Needs a live player; it is only reached from the ticker and from the player's own
        // listeners.
        int position = player.getCurrentPosition();
        listener.onProgress(position, formatTime(position), position);
    }

    /** millis as "HH:mm:ss". */
    public static String formatTime(long millis) {
        // 3725000 ms gives 3725 s, shown as 01:02:05; the hours field widens past 99.
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
