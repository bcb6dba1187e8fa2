/*
 * Stand-in for the KSY player SDK's (not served) live stream player. It connects to nothing:
 * a stream with an address is "prepared" at once and then counts as playing between start and
 * pause or stop; it shows no picture (its video has no size) and plays no sound.
 */
package com.ksyun.media.player;

import android.view.Surface;

import java.io.IOException;

public class KSYMediaPlayer implements IMediaPlayer {

    /** How a reload finds its place in the stream. */
    public enum KSYReloadMode {
        KSY_RELOAD_MODE_ACCURATE
    }

    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private Surface surface;
    private int videoScalingMode;
    private int playerMute;
    private OnPreparedListener onPreparedListener;

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
        prepared = false;
    }

    public String getDataSource() {
        return dataSource;
    }

    /** Tells the listener that the stream is ready; the address must be set first. */
    public void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        prepared = true;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    public void start() {
        playing = prepared;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        prepared = false;
    }

    /** Stops and forgets the stream's address. */
    public void softReset() {
        stop();
        dataSource = null;
    }

    /** Plays the address from the start again. */
    public void reload(String path, boolean flushBuffer, KSYReloadMode mode) {
        // flushBuffer and mode are ignored in this stub, and the stream counts as prepared again
        // at once.
        dataSource = path;
        prepareAsync();
    }

    public void release() {
        softReset();
        surface = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setVideoScalingMode(int mode) {
        videoScalingMode = mode;
    }

    /** 1 mutes the sound, 0 turns it back on. */
    public void setPlayerMute(int mute) {
        playerMute = mute;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }
}
