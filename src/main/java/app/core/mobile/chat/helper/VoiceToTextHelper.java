/*
 * Uploads the voice file to the server on a background AsyncTask and hands the result to the
 * callback on the main thread. The callback receives either null or a TData wrapping the parsed
 * answer.
 */
package app.core.mobile.chat.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.chat.bean.VoiceToTextResult;
import com.fanzhou.to.TData;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

import app.common.json.JsonParser;
import app.common.task.TaskCallback;
import app.common.util.HttpUtils;
import app.net.ApiUrls;

/**
 * Has the server turn a voice file into text. The callback gets a {@link TData} whose data is a
 * {@link VoiceToTextResult}, or null when the server could not be reached.
 */
public class VoiceToTextHelper {
    public static final String VOICE_TO_TEXT_URL = ApiUrls.LEARN + "chat/voiceToText";

    public static void convert(Context context, final String voicePath, final TaskCallback callback) {
        new AsyncTask<Void, Void, TData>() {
            @Override
            protected TData doInBackground(Void... voids) {
                // The file is sent under the form name "file" with no other fields; a null answer
                // means the request failed.
                String answer = HttpUtils.upload(VOICE_TO_TEXT_URL, new HashMap<String, String>(),
                        Collections.singletonMap("file", new File(voicePath)));
                if (answer == null) {
                    return null;
                }
                TData<VoiceToTextResult> data = new TData<>();
                // Result 1 is set for any non-null answer, whatever it contains.
                data.setResult(1);
                data.setData(JsonParser.getInstance().fromJson(answer, VoiceToTextResult.class));
                return data;
            }

            @Override
            protected void onPostExecute(TData data) {
                // Runs on the main thread, so the callback may touch views.
                callback.onPostExecute(data);
            }
        }.execute();
    }
}
