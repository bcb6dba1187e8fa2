/*
 * Wraps one MediaPlayer whose output goes to whatever surface the drawing view last offered.
 * display keeps that surface and passes it on, so the player and the surface may arrive in either
 * order. startPlay replaces any earlier player and prepares asynchronously; once prepared, it
 * seeks, starts and applies the stored speed. cloneParams moves the live player between the normal
 * view and its full-screen copy instead of opening the address again. onPlayStateChanged is the
 * hook subclasses use to follow starts, pauses and completion.
 */
package com.elnoren.videoplayer.base;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import java.io.File;
import java.io.IOException;

/**
 * A player of one video address with the system's media player, drawn on a TextureView (or a
 * SurfaceView); it keeps the play speed and hands the playing video to a full-screen copy.
 */
public abstract class ABSVideoPlayer extends ABSBaseVideoPlayer {
    public MediaPlayer mediaPlayer;
    public TextureView textureView;
    public String url;
    public String title;
    /** Asked for by the caller; the video is read from its address as it plays either way. */
    public boolean cacheWithPlay;
    public File cachePath;
    /**
     * 1 means normal speed. It is kept here so it can be applied each time playing starts.
     */
    public float speed = 1f;
    /**
     * Kept so a hand-over to another player can seek to the same start.
     */
    private long startPosition;
    private Surface surface;

    public ABSVideoPlayer(Context context) {
        super(context);
    }

    public ABSVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ABSVideoPlayer(Context context, Boolean useSurfaceView) {
        super(context, useSurfaceView);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        if (useSurfaceView) {
            SurfaceView surfaceView = new SurfaceView(context);
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    display(holder.getSurface());
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // A destroyed surface is cleared from the player, so the player no longer
                    // draws to it.
                    display(null);
                }
            });
            addView(surfaceView);
        } else {
            textureView = new TextureView(context);
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    display(new Surface(texture));
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    display(null);
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
            addView(textureView);
        }
    }

    /**
     * Storing the surface lets startPlay attach it to a player made later; a player that already
     * exists gets it now.
     */
    private void display(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        this.url = url;
        this.cacheWithPlay = cacheWithPlay;
        this.cachePath = cachePath;
        this.title = title;
        return true;
    }

    /** Plays the address from the start. */
    public void startPlayLogic() {
        startPlay(0);
    }

    /** Plays the address from position, in milliseconds. */
    protected void startPlay(long position) {
        // Releasing first frees any earlier player, so only one exists at a time.
        release();
        startPosition = position;
        mediaPlayer = new MediaPlayer();
        try {
            // An unreadable address leaves mediaPlayer null, the same as before any play.
            mediaPlayer.setDataSource(getContext(), Uri.parse(url));
        } catch (IOException e) {
            e.printStackTrace();
            release();
            return;
        }
        // Seeking and speed wait for preparation. startPlay(30000) starts 30 s in. Speed is
        // applied only after start, because applySpeed acts only on a playing player.
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.seekTo((int) position);
            mp.start();
            applySpeed();
            onPlayStateChanged();
        });
        mediaPlayer.setOnCompletionListener(mp -> onPlayStateChanged());
        mediaPlayer.setSurface(surface);
        mediaPlayer.prepareAsync();
    }

    /** Pauses a playing video, plays a paused one, and plays a new one from the start. */
    public void togglePlay() {
        // With no player, a toggle plays from 0. Every other path reports the new state through
        // onPlayStateChanged.
        if (mediaPlayer == null) {
            startPlayLogic();
        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
                applySpeed();
            }
            onPlayStateChanged();
        }
    }

    /** The video played or stopped. */
    protected void onPlayStateChanged() {
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /** Where the video stands, in milliseconds; 0 before it plays. */
    public long getCurrentPositionWhenPlaying() {
        // Also 0 whenever no player exists, for example after an unreadable address or a release.
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    /** Plays at speed times the normal speed; soundTouch keeps the pitch, as the system does. */
    public void setSpeed(float speed, boolean soundTouch) {
        this.speed = speed;
        applySpeed();
    }

    private void applySpeed() {
        // Below Android 6.0 (API 23) the speed is only stored. A paused or preparing player gets
        // the speed when it starts.
        if (mediaPlayer != null && mediaPlayer.isPlaying() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void cloneParams(ABSBaseVideoPlayer from, ABSBaseVideoPlayer to) {
        super.cloneParams(from, to);
        ABSVideoPlayer source = (ABSVideoPlayer) from;
        ABSVideoPlayer target = (ABSVideoPlayer) to;
        // setUp copies the address, the caching choice, the cache path and the title, so the
        // target describes the same video.
        target.setUp(source.url, source.cacheWithPlay, source.cachePath, source.title);
        target.speed = source.speed;
        // The player moves rather than being shared. Clearing the source means that releasing or
        // detaching the source no longer stops playback.
        target.mediaPlayer = source.mediaPlayer;
        source.mediaPlayer = null;
        if (target.mediaPlayer != null) {
            // The target's surface may still be null if its view isn't ready yet; display attaches
            // it once the surface arrives.
            target.mediaPlayer.setSurface(target.surface);
            target.startPosition = source.startPosition;
            // Listeners are rebound so callbacks reach the target. If the player was already
            // prepared, the prepared listener doesn't fire again and play goes on from where it
            // is.
            target.mediaPlayer.setOnPreparedListener(mp -> {
                mp.seekTo((int) target.startPosition);
                mp.start();
                target.applySpeed();
                target.onPlayStateChanged();
            });
            target.mediaPlayer.setOnCompletionListener(mp -> target.onPlayStateChanged());
        }
        // Called even when no player moved, so the target's controls reflect the state it now has.
        target.onPlayStateChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window frees the player, so a hand-over must clear the source's reference
        // before this runs.
        release();
    }
}
