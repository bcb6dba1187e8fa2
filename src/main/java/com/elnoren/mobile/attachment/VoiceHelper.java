/*
 * Plays a copied playlist on the shared MediaPlayer held by AudioPlayerController. playAt releases
 * the previous player, skips entries with no playable source and prepares the next one
 * asynchronously; each completion moves to index + 1 until the list runs out and the helper goes
 * idle. Every state change goes through setState, which notifies the state listeners and starts or
 * stops the main-thread progress loop. pause and resume act only when both the shared player and
 * playState agree.
 */
package com.elnoren.mobile.attachment;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.note.bean.AttVoice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.study.audio.AudioPlayCallback;
import app.core.study.audio.AudioProgressListener;

/**
 * Plays the voice attachments of a list one after the other on the app's audio player. Its state
 * is 0 when nothing plays, 1 while playing, 2 while paused; state listeners hear every change,
 * progress callbacks (kept while their screen lives) hear where the voice stands.
 */
public class VoiceHelper {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    private static final VoiceHelper INSTANCE = new VoiceHelper();

    private final List<AudioProgressListener> stateListeners = new CopyOnWriteArrayList<>();
    private final Map<AudioPlayCallback, LifecycleOwner> progressCallbacks = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper and reposts itself every 200 ms, which gives about five progress
     * updates a second, but only while a player exists and the state is playing. setState removes
     * it on every change, so at most one loop is queued.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            MediaPlayer player = AudioPlayerController.getInstance().player;
            if (player != null && playState == STATE_PLAYING) {
                notifyProgress(player.getCurrentPosition(), player.getDuration());
                handler.postDelayed(this, 200);
            }
        }
    };

    private List<Attachment> playList = new ArrayList<>();
    private int index;
    private int playState = STATE_IDLE;

    public static VoiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Adding the same listener twice is ignored, so it hears each change once.
     */
    public void addPlayStateListener(AudioProgressListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removePlayStateListener(AudioProgressListener listener) {
        stateListeners.remove(listener);
    }

    /** Tells callback where the voice stands until owner is destroyed or it is unregistered. */
    public void registerProgressCallback(LifecycleOwner owner, final AudioPlayCallback callback) {
        // The map is keyed by callback, so registering the same callback under another owner
        // replaces the owner. The first owner's observer still removes the callback when that
        // owner is destroyed.
        progressCallbacks.put(callback, owner);
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    progressCallbacks.remove(callback);
                }
            }
        });
    }

    public void unregisterProgressCallback(AudioPlayCallback callback) {
        progressCallbacks.remove(callback);
    }

    /** The attachment that plays or is paused, or null. */
    public Attachment getCurrentAttachment() {
        // The size check stops an index left from an earlier list from reading past the end of a
        // shorter one.
        return playState == STATE_IDLE || index >= playList.size() ? null : playList.get(index);
    }

    public int getPlayState() {
        return playState;
    }

    /** Plays the voices of list from startIndex on. */
    public void play(Activity activity, List<Attachment> list, int startIndex) {
        // The list is copied, so later changes to the caller's list don't change what plays next.
        playList = new ArrayList<>(list);
        playAt(startIndex);
    }

    public void pause() {
        MediaPlayer player = AudioPlayerController.getInstance().player;
        if (player != null && playState == STATE_PLAYING) {
            player.pause();
            setState(STATE_PAUSED);
        }
    }

    public void resume() {
        MediaPlayer player = AudioPlayerController.getInstance().player;
        if (player != null && playState == STATE_PAUSED) {
            player.start();
            setState(STATE_PLAYING);
        }
    }

    public void stop() {
        AudioPlayerController.getInstance().stop();
        setState(STATE_IDLE);
    }

    private void playAt(int position) {
        AudioPlayerController controller = AudioPlayerController.getInstance();
        // The previous player is released first, including when position is out of range and the
        // helper only goes idle.
        controller.stop();
        if (position < 0 || position >= playList.size()) {
            setState(STATE_IDLE);
            return;
        }
        index = position;
        AttVoice voice = playList.get(position).getAtt_voice();
        // A local file is used when its path names an existing file, and otherwise the URL. No
        // voice at all, or no usable path together with no URL, gives null.
        String source = voice == null ? null
                : voice.getLocal_Path() != null && new File(voice.getLocal_Path()).isFile() ? voice.getLocal_Path() : voice.getUrl();
        if (source == null) {
            // Entries without a source are skipped by recursion. For example, if only index 3 of 0
            // to 3 has a source, playAt(0) reaches 3 after three skips.
            playAt(position + 1);
            return;
        }
        try {
            MediaPlayer player = new MediaPlayer();
            // The player is stored on the controller before it prepares, so stop or a later playAt
            // releases it even while preparation is unfinished.
            controller.player = player;
            player.setDataSource(source);
            player.setOnPreparedListener(mp -> {
                mp.start();
                setState(STATE_PLAYING);
            });
            player.setOnCompletionListener(mp -> {
                // Sends a final progress equal to the duration, so callbacks see the voice end
                // before the next one starts.
                notifyProgress(mp.getDuration(), mp.getDuration());
                playAt(index + 1);
            });
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A voice that fails to set up is skipped in the same way as one with no source.
            playAt(position + 1);
        }
    }

    private void setState(int state) {
        playState = state;
        for (AudioProgressListener listener : stateListeners) {
            listener.onStateChanged(26, state);
            listener.onRefresh();
        }
        handler.removeCallbacks(progressTask);
        if (state == STATE_PLAYING) {
            handler.post(progressTask);
        }
    }

    private void notifyProgress(int progress, int total) {
        Attachment attachment = getCurrentAttachment();
        if (attachment == null) {
            return;
        }
        for (AudioPlayCallback callback : progressCallbacks.keySet()) {
            callback.onProgress(index, attachment, false, progress, total);
        }
    }
}
