/*
 * Both public loaders pass a url to load, which runs one AsyncTask per call. The task GETs the
 * url, takes the "data" field of the JSON answer and parses it either as a list of Attachment or
 * as one NoFinishActiveInfo. That result, or null when there is no answer, no data or a parse
 * error, reaches callback.onPostExecute on the main thread.
 */
package app.main.mobile.chat.group;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.NoFinishActiveInfo;

import org.json.JSONObject;

import java.util.List;

import app.common.json.JsonParser;
import app.common.task.TaskCallback;
import app.common.util.HttpUtils;
import app.net.ApiUrls;

/**
 * Loads what a class chat shows besides its messages: the course's welcome attachments and the
 * class activities not looked at yet. The callback gets null when the server could not be read.
 */
public class CourseInfoLoader {
    public static final String ATTACHMENTS_URL = ApiUrls.COURSE + "chat/courseAttachments";
    public static final String UNFINISHED_URL = ApiUrls.COURSE + "chat/unfinishedActives";
    private final Context context;

    public CourseInfoLoader(Context context) {
        this.context = context;
    }

    /** The course's attachments for a new class chat (a list of Attachment). */
    public void loadAttachments(String chatId, TaskCallback callback) {
        load(ATTACHMENTS_URL + "?chatId=" + chatId, true, callback);
    }

    /** The class activities of the chat not looked at yet (a NoFinishActiveInfo). */
    public void loadUnfinished(Context caller, String chatId, TaskCallback callback) {
        load(UNFINISHED_URL + "?chatId=" + chatId, false, callback);
    }

    /**
     * list picks the parser: true for attachments, false for NoFinishActiveInfo. The callback is
     * called without a null check, so it must be set.
     */
    private void load(final String url, final boolean list, final TaskCallback callback) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                String answer = HttpUtils.get(url);
                if (answer == null) {
                    return null;
                }
                try {
                    // opt returns null when the answer has no data key, and that null goes to the
                    // callback.
                    Object data = new JSONObject(answer).opt("data");
                    if (data == null) {
                        return null;
                    }
                    return list ? Attachment.getAttachmentsFromJson(data.toString())
                            : JsonParser.getInstance().fromJson(data.toString(), NoFinishActiveInfo.class);
                } catch (Exception e) {
                    // Invalid JSON or a failed parse also give null, so the callback cannot tell
                    // these cases apart.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                callback.onPostExecute(result);
            }
        }.execute();
    }
}
