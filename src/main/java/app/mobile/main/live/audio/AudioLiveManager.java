/*
 * Keeps one process-wide instance that plays one live audio stream at a time. Each playAudio call
 * first releases any player it holds. For a non-empty address it then builds a new MediaPlayer,
 * which prepares off the main thread and starts itself once prepared. setLiveId records which live
 * the audio belongs to.
 */
package app.mobile.main.live.audio;

import android.media.MediaPlayer;
import android.text.TextUtils;

/**
 * Plays the audio of a live page; an empty address stops what plays.
 */
public class AudioLiveManager {
    private static final AudioLiveManager INSTANCE = new AudioLiveManager();

    private MediaPlayer player;
    /**
     * The live whose audio plays; empty when none.
     */
    private String liveId = "";

    public static AudioLiveManager getInstance() {
        return INSTANCE;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void playAudio(String url) {
        if (player != null) {
            player.release();
            player = null;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(url);
            // start runs from the prepared callback, so playback begins only after prepareAsync
            // has finished.
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
