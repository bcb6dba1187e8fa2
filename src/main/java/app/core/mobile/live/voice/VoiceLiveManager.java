/*
 * Keeps one process-wide streamer for the user's voice live, together with the live's id, its
 * parameters and a listener. startLive tears down any running stream before making a new one.
 * stopLive releases the streamer and reports the stop. The streamer's callbacks feed report, which
 * forwards these status codes to the listener.
 */
package app.core.mobile.live.voice;

import android.content.Context;

import com.elnoren.mobile.live.voicelive.VoiceParams;
import com.ksyun.media.streamer.kit.KSYStreamer;

import app.live.LiveStateChecker;
import lib.study.mobile.live.voice.VoiceLivePushListener;

/**
 * The user's own voice live: pushes the microphone to the live's push address and reports the
 * push to its listener.
 */
public class VoiceLiveManager {
    public static final int PUSH_STOPPED = 0;
    public static final int PUSH_RUNNING = 1;
    public static final int PUSH_FAILED = -1;

    private static VoiceLiveManager instance;

    private final Context context;
    private KSYStreamer streamer;
    private VoiceParams voiceParams;
    private String liveId;
    private VoiceLivePushListener pushListener;

    private VoiceLiveManager(Context context) {
        // The application context is held so the singleton does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized VoiceLiveManager get(Context context) {
        if (instance == null) {
            instance = new VoiceLiveManager(context);
        }
        return instance;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public boolean isSameLive(String liveId) {
        return liveId != null && liveId.equals(this.liveId);
    }

    public VoiceParams getVoiceParams() {
        return voiceParams;
    }

    public void updateParams(VoiceParams voiceParams) {
        this.voiceParams = voiceParams;
    }

    /**
     * The push address of the live while it runs, else null.
     */
    public String getLiveInfo() {
        // Null once stopLive has cleared the streamer, even while voiceParams still holds the last
        // live's settings.
        return streamer != null && voiceParams != null ? voiceParams.getPushUrl() : null;
    }

    public void setPushListener(VoiceLivePushListener pushListener) {
        this.pushListener = pushListener;
    }

    /**
     * Starts pushing the live; a live already running is stopped first.
     */
    public void startLive(VoiceParams params) {
        // Stopping first releases any old streamer and reports PUSH_STOPPED to the current
        // listener before the new live starts.
        stopLive();
        voiceParams = params;
        liveId = params.getLiveId();
        streamer = new KSYStreamer(context);
        streamer.setUrl(params.getPushUrl());
        streamer.setOnInfoListener((type, msg1, msg2) -> {
            // Only info type 0 is reported, as PUSH_RUNNING; other info types are ignored.
            if (type == 0) {
                report(PUSH_RUNNING);
            }
        });
        streamer.setOnErrorListener((type, msg1, msg2) -> report(PUSH_FAILED));
        // The live is marked as on before the stream starts, so other code sees it while the push
        // is still connecting. stopLive clears the mark.
        LiveStateChecker.setLiving(true);
        streamer.startStream();
    }

    /**
     * Joins the live again that the user left unfinished.
     */
    public void join(VoiceParams params) {
        startLive(params);
    }

    /** Stops pushing the live and forgets its id. */
    public void stopLive() {
        liveId = null;
        // The id is cleared whether or not a stream runs. The stop is reported, and the living
        // mark cleared, only when a streamer existed.
        if (streamer != null) {
            streamer.stopStream();
            streamer.release();
            streamer = null;
            LiveStateChecker.setLiving(false);
            report(PUSH_STOPPED);
        }
    }

    /**
     * Ends the live and forgets it.
     */
    public void release() {
        // stopLive reports PUSH_STOPPED before the listener is dropped, so the listener still
        // hears the end.
        stopLive();
        liveId = null;
        voiceParams = null;
        pushListener = null;
    }

    private void report(int pushStatus) {
        if (pushListener != null) {
            pushListener.onPushStatusChanged(pushStatus);
        }
    }
}
