/*
 * Keeps one process-wide session: a single player plus the flags screens use while watching. A
 * screen calls bindActivity, registers a PlayerCallback and points the player at a stream; when
 * the screen is destroyed it marks that, and once shouldRelease is true, release throws the player
 * away, builds a fresh one and resets every flag and the callback list so the next screen starts
 * clean.
 */
package base.study.module.player;

import android.app.Activity;

import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.ksyun.media.player.KSYMediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The live stream being watched, and its player. A player screen binds itself to the session;
 * the player is there from then until the session is released.
 */
public class LiveSessionManager {
    /**
     * Built when the class first loads, so a player exists before any screen asks for one.
     */
    private static final LiveSessionManager INSTANCE = new LiveSessionManager();
    private Player player;
    /**
     * Screens listening for player events; release empties it, so a screen must register again
     * after a release.
     */
    private final List<PlayerCallback> playerCallbacks = new ArrayList<>();
    private Activity activity;
    private boolean activityDestroyed;
    private boolean streaming;
    private boolean paused;
    /**
     * Starts true and release sets it back to true, so every new session starts with its first
     * watch still ahead.
     */
    private boolean firstWatch = true;
    private boolean jobFinishedReported;
    private int videoWidth;
    private int videoHeight;

    private LiveSessionManager() {
        player = newPlayer();
    }

    private Player newPlayer() {
        Player newPlayer = new Player();
        newPlayer.setOnPreparedListener(mp -> {
            // Iterates over a copy so a callback may remove itself, or add another, inside
            // onPrepared without a ConcurrentModificationException.
            for (PlayerCallback callback : new ArrayList<>(playerCallbacks)) {
                callback.onPrepared();
            }
        });
        return newPlayer;
    }

    public static LiveSessionManager getInstance() {
        return INSTANCE;
    }

    public Player getPlayer() {
        return player;
    }

    /** Whether a player screen holds the player. */
    public boolean hasPlayer() {
        // Stays true after setActivityDestroyed(true); only release clears the bound screen.
        return activity != null;
    }

    public void bindActivity(Activity activity) {
        this.activity = activity;
        // A screen binding again clears a pending destroyed mark, so shouldRelease turns false and
        // the player is kept.
        activityDestroyed = false;
    }

    public void setActivityDestroyed(boolean activityDestroyed) {
        this.activityDestroyed = activityDestroyed;
    }

    /** The player goes once its screen is gone. */
    public boolean shouldRelease() {
        return activityDestroyed;
    }

    /** Stops the player and ends the session. */
    public void release() {
        player.release();
        // Replaced at once so getPlayer never hands out the released instance; the new one already
        // forwards onPrepared.
        player = newPlayer();
        activity = null;
        playerCallbacks.clear();
        streaming = false;
        paused = false;
        firstWatch = true;
        jobFinishedReported = false;
        videoWidth = 0;
        videoHeight = 0;
    }

    public void addPlayerCallback(PlayerCallback callback) {
        playerCallbacks.add(callback);
    }

    public void removePlayerCallback(PlayerCallback callback) {
        playerCallbacks.remove(callback);
    }

    /** Points the player at the stream's address. */
    public void setStreamUrl(String url) {
        // An IOException is printed and swallowed, so the caller gets no sign the source wasn't
        // set.
        try {
            player.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** True until the first watch report of the session got through. */
    public boolean isFirstWatch() {
        return firstWatch;
    }

    public void setFirstWatch(boolean firstWatch) {
        this.firstWatch = firstWatch;
    }

    public boolean isJobFinishedReported() {
        return jobFinishedReported;
    }

    public void setJobFinishedReported(boolean jobFinishedReported) {
        this.jobFinishedReported = jobFinishedReported;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    /** The player of the stream being watched. */
    public static class Player extends KSYMediaPlayer {
        private LiveParams liveParams;

        public LiveParams getLiveParams() {
            return liveParams;
        }

        /** Switches to the stream. */
        public void play(LiveParams params, String title) throws LiveException {
            // A null params throws before anything changes, so getLiveParams keeps the previous
            // value.
            if (params == null) {
                throw new LiveException("no stream");
            }
            this.liveParams = params;
        }
    }
}
