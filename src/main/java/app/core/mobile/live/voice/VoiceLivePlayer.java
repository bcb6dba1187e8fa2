/*
 * Keeps one shared MediaPlayer for voice live replays, tied to a live id. prepare must come first:
 * it releases any earlier player and makes a new one, and play(url) does nothing until then.
 * release frees the player but keeps the id and mute state; reset forgets those too.
 */
package app.core.mobile.live.voice;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

/**
 * Plays a voice live's replay.
 */
public class VoiceLivePlayer {
    private static final VoiceLivePlayer INSTANCE = new VoiceLivePlayer();

    private MediaPlayer player;
    private String liveId;
    private boolean muted;

    public static VoiceLivePlayer getInstance() {
        return INSTANCE;
    }

    public String getLiveId() {
        return liveId;
    }

    public boolean isSameLive(String liveId) {
        return liveId != null && liveId.equals(this.liveId);
    }

    /**
     * Readies the player for the replay of liveId.
     */
    public void prepare(Context context, String liveId) {
        release();
        this.liveId = liveId;
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
    }

    /**
     * Plays the replay at url.
     */
    public void play(String url) {
        if (player == null) {
            return;
        }
        try {
            player.reset();
            player.setDataSource(url);
            // prepareAsync returns before the source is ready, so playback starts from the
            // prepared callback.
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
            // The mute setting is applied to each new source, so it carries over from earlier
            // tracks.
            applyVolume();
        } catch (Exception e) {
            // Failures such as a bad url are printed, and the player stays without a source.
            e.printStackTrace();
        }
    }

    /** Goes on playing after pause. */
    public void play() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        // Checking isPlaying means a player that is not playing is left as it is.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void setMute(boolean muted) {
        // The flag is kept even with no player and takes effect when the next url plays.
        this.muted = muted;
        applyVolume();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Forgets the replay, so that no live is played. */
    public void reset() {
        release();
        liveId = null;
        muted = false;
    }

    private void applyVolume() {
        if (player != null) {
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }
}
