/*
 * Process-wide singleton that owns at most one MediaPlayer and the attachment it plays. Every
 * method is synchronized on it, so calls from different threads run one at a time. Playing
 * anything first stops and releases what was playing, which also clears the current attachment.
 * play(Attachment) sets the attachment again only once playback has started. The reported state
 * comes only from whether a player exists and is playing.
 */
package app.core.mobile.chat.helper;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.bean.AttVoice;

/**
 * Plays one voice message at a time.
 */
public class VoicePlayer {
    private static final VoicePlayer INSTANCE = new VoicePlayer();
    public static final int STATE_NONE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    private MediaPlayer player;
    private Attachment currentAttachment;

    public static VoicePlayer getInstance() {
        return INSTANCE;
    }

    /** Stops what is playing and plays the file. */
    public synchronized void play(String path) {
        // Releasing first means two voices never play together.
        stop();
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            // prepare is synchronous, so for a network address it blocks the calling thread until
            // enough data is buffered.
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the half-built player is released, which leaves STATE_NONE.
            stop();
        }
    }

    public synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Cleared together with the player, so a stale attachment never looks current.
        currentAttachment = null;
    }

    /**
     * Plays the voice attachment (type 26) from startMs on: its local file when there is one, else
     * its address.
     */
    public synchronized void play(Attachment attachment, int startMs) {
        AttVoice voice = attachment.getAtt_voice();
        if (voice == null) {
            return;
        }
        // The local file wins; the url is used only when the local path is null or empty.
        play(TextUtils.isEmpty(voice.getLocal_Path()) ? voice.getUrl() : voice.getLocal_Path());
        // player is null here only when play failed, so a failed start leaves no current
        // attachment.
        if (player != null) {
            currentAttachment = attachment;
            // A zero or negative start plays from the beginning.
            if (startMs > 0) {
                player.seekTo(startMs);
            }
        }
    }

    /** The voice attachment that plays or is paused, or null. */
    public synchronized Attachment getCurrentAttachment() {
        return currentAttachment;
    }

    /** STATE_PLAYING, STATE_PAUSED or STATE_NONE. */
    public synchronized int getPlayState() {
        if (player == null) {
            return STATE_NONE;
        }
        // A player that exists but is not playing counts as paused; this also covers one that has
        // reached its end.
        return player.isPlaying() ? STATE_PLAYING : STATE_PAUSED;
    }

    /** Moves what plays to position, in milliseconds. */
    public synchronized void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    /** Pauses the attachment when it is the one that plays. */
    public synchronized void pause(Attachment attachment) {
        // Matches by cid, so a call for another attachment, or one made while nothing plays, has
        // no effect. The attachment must not be null.
        if (player != null && player.isPlaying() && currentAttachment != null
                && TextUtils.equals(currentAttachment.getCid(), attachment.getCid())) {
            player.pause();
        }
    }
}
