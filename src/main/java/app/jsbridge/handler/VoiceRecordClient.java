/*
 * Records audio on a separate screen and sends the recording to the page as a JSON object. handle
 * starts RecorderActivity with requestCode. When that screen returns OK with data,
 * onActivityResult takes the UploadRecorderInfo out of the args bundle. uploadRecording then
 * collects the file's details and encoded contents on a background thread and passes the JSON to
 * the script under clientName on the main thread.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.elnoren.mobile.graphicwork.RecorderActivity;
import com.elnoren.mobile.graphicwork.UploadRecorderInfo;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.note.upload.UploadTaskHelper;

import java.io.File;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_VOICE_RECORD")
public class VoiceRecordClient extends BaseJsClient {
    /**
     * Compared in onActivityResult. The parameter of the same name shadows it there, which is why
     * the code uses this.requestCode.
     */
    public int requestCode = 100;
    /**
     * The activity given at construction, used as the Intent context for the recorder screen.
     */
    public Activity ownerActivity;
    public UploadRecorderInfo recorderInfo;

    public VoiceRecordClient(Activity activity, WebClient client) {
        super(activity, client);
        this.ownerActivity = activity;
    }

    private void startRecorder() {
        Intent intent2 = new Intent(ownerActivity, RecorderActivity.class);
        getHost().startActivityForResult(intent2, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // A fresh, empty info is stored before the null check. A null intent therefore leaves
            // an empty recorderInfo rather than the previous recording.
            recorderInfo = new UploadRecorderInfo();
            if (data == null)
                return;
            Bundle args = data.getBundleExtra("args");
            recorderInfo = (UploadRecorderInfo) args.get("recorder");
            uploadRecording(recorderInfo);
        }
    }

    @Override
    public void handle(String message) {
        startRecorder();
    }


    private void uploadRecording(final UploadRecorderInfo recorder) {
        new AsyncTask<Void, String, String>() {
            @Override
            public String doInBackground(Void... params) {
                JSONObject voiceObj = new JSONObject();
                try {
                    String rcorderPath = recorder.getAudioPath();
                    File audioFile = new File(rcorderPath);
                    String audioId = audioFile.getName();
                    // The type is the text after the last dot: "a1.amr" gives "amr". A name with
                    // no dot gives the whole name, because lastIndexOf returns -1.
                    String type = audioId.substring(audioId.lastIndexOf(".") + 1);
                    voiceObj.put("type", type);
                    voiceObj.put("name", audioId);
                    // The file's contents, as encoded by UploadTaskHelper.encodeFile, travel
                    // inside the JSON itself.
                    voiceObj.put("data", UploadTaskHelper.encodeFile(recorder.getAudioPath()));
                    // time and size are sent as strings; for example, a 2048-byte file gives size
                    // "2048".
                    voiceObj.put("time", "" + recorder.getAudioLegth());
                    voiceObj.put("size", audioFile.length() + "");
                    // publishProgress hands the JSON to onProgressUpdate, which runs on the main
                    // thread where the script is called.
                    publishProgress(voiceObj.toString());
                } catch (Exception ex) {
                    // Any failure skips publishProgress, so the page gets no reply at all.
                    ex.printStackTrace();
                }
                // This return value is unused; the reply goes out only through publishProgress.
                return "";
            }

            @Override
            public void onProgressUpdate(String... values) {
                triggerJs(clientName, values[0]);
            }
        }.execute();
    }
}
