/*
 * Uploads a photo file as the multipart field "image", with no other form fields, on a background
 * AsyncTask. It reads the "words" field of the JSON reply and passes it to the callback on the
 * main thread. Any failure, whether in the upload or in parsing the JSON, ends in an empty string
 * rather than an error.
 */
package app.mobile.main.ocr;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.Collections;

import app.common.util.HttpUtils;

import org.json.JSONObject;

/**
 * Recognises the text in a photo through the server.
 */
public class OcrHelper {
    public static final String OCR_URL = "https://ocr.campus-app.example/recognize";

    public interface ResultCallback {
        /**
         * The recognised text, empty when there is none or the server failed.
         */
        void onResult(String words);
    }

    /**
     * Uploads the photo at path and hands the text back on the main thread.
     */
    public static void recognize(Context context, final String path, final ResultCallback callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    String answer = HttpUtils.upload(OCR_URL, Collections.<String, String>emptyMap(),
                            Collections.singletonMap("image", new File(path)));
                    // optString returns an empty string when the reply has no words field.
                    return new JSONObject(answer).optString("words");
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String words) {
                // Runs on the main thread, after doInBackground returned either the text or "".
                callback.onResult(words);
            }
        }.execute();
    }
}
