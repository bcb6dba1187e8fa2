/*
 * Answers a JS query about audio recording. It ignores the argument, skips the reply while the
 * activity is finishing, and sends {"status":1} if RecordingManager reports recording, otherwise
 * {"status":0}.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.main.media.recorder.RecordingManager;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_SPEED_LESSON_AUDIO_STATUS")
public class SpeedLessonAudioStatusClient extends BaseJsClient {

    public SpeedLessonAudioStatusClient(Activity context, WebClient webView) {
        super(context, webView);
    }

    @Override
    public void handle(String arg) {
        if (activity.isFinishing()) return;
        triggerEvent(buildStatusJson());
    }

    private String buildStatusJson() {
        JSONObject object = new JSONObject();
        try {
            // Status 0 is written first, so an exception from isRecording still yields a reply of
            // 0.
            object.put("status", 0);
            final boolean recording = RecordingManager.getInstance().isRecording();
            if (recording) {
                object.put("status", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
