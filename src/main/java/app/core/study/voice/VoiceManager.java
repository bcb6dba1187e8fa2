/*
 * Process-wide bridge between a recording and the page of a voice live: the caller hands
 * getRecordListener to the recorder, and recording events become JSON strings for the
 * VoiceListener. sessionId and funConfig should be set before recording starts, since every
 * message reads them at the moment it is built. Messages made while no listener is set are
 * dropped.
 */
package app.core.study.voice;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.json.JsonParser;
import app.main.media.recorder.RecordingManager;

import java.util.List;

/**
 * The voice that the user speaks into a voice live: it hears the recording of the live session and
 * tells its listener what the page must know, as JSON.
 */
public class VoiceManager {

    /**
     * Hears what the voice live has to tell the page.
     */
    public interface VoiceListener {
        void onResult(String result);
    }

    private static final VoiceManager INSTANCE = new VoiceManager();

    private VoiceListener voiceListener;
    private String sessionId;
    private String funConfig;
    /** The voices of the note that plays, with their mark times. */
    private List<PlayVoiceAttachment> playList;

    public List<PlayVoiceAttachment> getPlayList() {
        return playList;
    }

    public void setPlayList(List<PlayVoiceAttachment> playList) {
        this.playList = playList;
    }

    /**
     * One listener for the life of the process; events that do not concern the page are left
     * empty.
     */
    private final RecordingManager.RecordingListener recordListener = new RecordingManager.RecordingListener() {
        @Override
        public void onRecordPrepared() {
        }

        @Override
        public void onRecordStarted() {
            tell(status(1, 0));
        }

        @Override
        public void onRecordPaused() {
        }

        @Override
        public void onRecordResumed() {
        }

        @Override
        public void onRecordStopped() {
        }

        @Override
        public void onRecordCanceled() {
        }

        @Override
        public void onRecordError() {
        }

        @Override
        public void onRecordTimeChanged(long time) {
            // Milliseconds become whole seconds by integer division, e.g. 65400 ms is sent as
            // recordTime 65.
            tell(status(1, time / 1000));
        }

        @Override
        public void onUploadStarted() {
        }

        @Override
        public void onUploadCanceled() {
        }

        @Override
        public void onUploadFailed() {
        }

        @Override
        public void onUploadSuccess(Attachment attachment) {
            try {
                JSONObject object = new JSONObject();
                object.put("sessionId", sessionId);
                object.put("funConfig", funConfig);
                // The attachment is turned into JSON text and parsed back, so it nests as an
                // object; funConfig above goes in as a string, not as nested JSON.
                object.put("attachment", new JSONObject(JsonParser.getInstance().toJson(attachment)));
                tell(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public static VoiceManager getInstance() {
        return INSTANCE;
    }

    public void setVoiceListener(VoiceListener voiceListener) {
        this.voiceListener = voiceListener;
    }

    /**
     * The listener that the recording of the live session reports to.
     */
    public RecordingManager.RecordingListener getRecordListener() {
        return recordListener;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * The live's settings, as the page gave them (JSON).
     */
    public void setFunConfig(String funConfig) {
        this.funConfig = funConfig;
    }

    /**
     * Ends the voice: the recording is thrown away and the page is told the voice is closed.
     */
    public void closeVoice() {
        RecordingManager.reset();
        try {
            JSONObject object = new JSONObject();
            object.put("sessionId", sessionId);
            object.put("closeAudio", 1);
            tell(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forgets the listener.
     */
    public void release() {
        // Only the listener is cleared; sessionId, funConfig and the play list stay for the next
        // user of the singleton.
        voiceListener = null;
    }

    /**
     * Builds one status message; a JSONException is only printed, so a partial object is still
     * sent.
     */
    private JSONObject status(int status, long seconds) {
        JSONObject object = new JSONObject();
        try {
            // org.json's put removes the key when the value is null, so an unset sessionId is
            // simply absent from the message.
            object.put("sessionId", sessionId);
            object.put("recordstatus", status);
            object.put("recordTime", seconds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private void tell(JSONObject object) {
        if (voiceListener != null) {
            // The listener runs on whatever thread raised the recording event.
            voiceListener.onResult(object.toString());
        }
    }
}
