package com.elnoren.mobile.audioplayer;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.subject.audioplayer.AudioList;
import com.elnoren.mobile.subject.audioplayer.PlayStatus;

/**
 * The app's one audio player.
 */
public class AudioPlayerController {
    private static final AudioPlayerController INSTANCE = new AudioPlayerController();

    public MediaPlayer player;

    public static AudioPlayerController getInstance() {
        return INSTANCE;
    }

    /**
     * Stops and releases what is playing, if anything.
     */
    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * The broadcast that open web pages hear the player's status from.
     */
    public static final String ACTION_PLAY_STATUS = "com.elnoren.mobile.broadcast.audio_play_status";

    public static final int STATUS_PLAYING = 1;
    public static final int STATUS_PAUSED = 2;

    /**
     * The id of the audio that plays, or null.
     */
    public String audioId;

    /**
     * Plays the first audio of the list, in place of what plays now; a voice attachment is
     * stopped through the voice helper, so that its listeners hear of it.
     */
    public void play(Context context, AudioList audioList) {
        if (VoiceHelper.getInstance().getPlayState() != VoiceHelper.STATE_IDLE) {
            VoiceHelper.getInstance().stop();
        }
        stop();
        if (audioList.getList().isEmpty()) {
            return;
        }
        AudioList.Audio audio = audioList.getList().get(0);
        audioId = audio.id;
        try {
            player = new MediaPlayer();
            player.setDataSource(audio.url);
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    /**
     * Stops what plays and tells the open pages the status given.
     */
    public void stop(Context context, int status) {
        PlayStatus playStatus = getPlayStatus();
        stop();
        if (playStatus != null) {
            playStatus.status = status;
            Intent intent = new Intent(ACTION_PLAY_STATUS);
            intent.putExtra("status", playStatus);
            context.sendBroadcast(intent);
        }
    }

    /**
     * What plays and where it stands, or null when nothing plays.
     */
    public PlayStatus getPlayStatus() {
        if (player == null) {
            return null;
        }
        PlayStatus status = new PlayStatus();
        status.audioId = audioId;
        status.status = player.isPlaying() ? STATUS_PLAYING : STATUS_PAUSED;
        status.position = player.getCurrentPosition();
        status.duration = player.getDuration();
        return status;
    }

    /**
     * Plays, pauses or stops as the page says, and seeks to its position.
     */
    public void applyPlayStatus(PlayStatus playStatus) {
        if (player == null) {
            return;
        }
        if (playStatus.status == STATUS_PLAYING) {
            if (playStatus.position > 0) {
                player.seekTo((int) playStatus.position);
            }
            player.start();
        } else if (playStatus.status == STATUS_PAUSED) {
            player.pause();
        } else {
            stop();
        }
    }

    /** Moves what plays to position, in milliseconds. */
    public void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    // A voice attachment is stopped through the voice helper, so that its listeners hear of it.
    private final Runnable timerTask = () -> {
        if (VoiceHelper.getInstance().getPlayState() != VoiceHelper.STATE_IDLE) {
            VoiceHelper.getInstance().stop();
        } else {
            stop();
        }
    };

    /** Stops playing limit milliseconds from now (the sleep timer); 0 turns the timer off. */
    public void setTimer(long limit) {
        timerHandler.removeCallbacks(timerTask);
        if (limit > 0) {
            timerHandler.postDelayed(timerTask, limit);
        }
    }
}
