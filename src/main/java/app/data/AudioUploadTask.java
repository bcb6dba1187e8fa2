package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.UploadService;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import app.net.ApiUrls;
import app.net.HttpCallback;

/**
 * Requests of the synced class to the course server, the queue of a note's audio files to upload
 * and the note drafts kept on this device. Each request runs on a background thread and hands the server's JSON answer to its
 * callback on the main thread.
 */
public class AudioUploadTask {

    public Context context;

    public AudioUploadTask(Context context) {
        this.context = context;
    }

    /** Publishes a question of the given type, answer and number to the class of helpPass. */
    public void publishQuestion(String helpPass, int questionType, String answer, String questionNo, HttpCallback<JSONObject> callback) {
        getJson(ApiUrls.getSyncPublishQuestionUrl(helpPass, questionType, answer, questionNo), callback);
    }

    /** Stops the question of questionCode in the class of helpPass. */
    public void stopQuestion(String helpPass, String questionCode, HttpCallback<JSONObject> callback) {
        getJson(ApiUrls.getSyncStopQuestionUrl(helpPass, questionCode), callback);
    }

    /** Loads page pageNumber of the feed of the class of helpPass, as seen by userType. */
    public void loadFlowData(int userType, int pageNumber, int dataType, String helpPass, HttpCallback<JSONObject> callback) {
        getJson(ApiUrls.getSyncFlowDataUrl(userType, pageNumber, dataType, helpPass), callback);
    }

    /** Opens a synced class; the answer holds its code and helper pass joined by an underscore. */
    public void createSyncClass(HttpCallback<JSONObject> callback) {
        getJson(ApiUrls.getSyncCreateUrl(), callback);
    }

    /** Joins the class of code, a sync code or a helper pass; the answer tells the role. */
    public void joinSyncClass(String code, HttpCallback<JSONObject> callback) {
        getJson(ApiUrls.getSyncJoinUrl(code), callback);
    }

    /** Stops the class of syncCode without waiting for the answer. */
    public void stopSyncClass(String syncCode) {
        final String url = ApiUrls.getSyncStopUrl(syncCode);
        new Thread(() -> HttpUtils.get(url)).start();
    }

    /** Loads page pageIndex of the slides of the class of syncCode. */
    public void fetchPptList(String syncCode, int pageIndex, HttpCallback<JSONObject> callback) {
        getJson(ApiUrls.getSyncPptListUrl(syncCode, pageIndex), callback);
    }

    /** Posts an item of a note (its JSON) to the class of syncCode. */
    public void upload(String syncCode, String itemJson, HttpCallback<JSONObject> callback) {
        final List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("syncCode", syncCode));
        form.add(new BasicNameValuePair("data", itemJson));
        request(() -> HttpUtils.post(ApiUrls.getSyncUploadUrl(), form), callback);
    }

    /**
     * Queues the audio file at path for upload as the note's name; audio, combined and order are
     * kept with it.
     */
    public void upload(String noteId, String name, String path, boolean audio, boolean combined, int order) {
        synchronized (AudioUploadTask.class) {
            JSONArray queue = queue(noteId);
            JSONObject item = new JSONObject();
            item.put("name", name);
            item.put("path", path);
            item.put("audio", audio);
            item.put("combined", combined);
            item.put("order", order);
            queue.add(item);
            saveQueue(noteId, queue);
        }
    }

    /** Starts uploading the files queued for the note. */
    public void start(String noteId) {
        UploadService.start(context, noteId);
    }

    /** The files queued for the note, oldest first. */
    public List<JSONObject> pendingUploads(String noteId) {
        synchronized (AudioUploadTask.class) {
            return queue(noteId).toJavaList(JSONObject.class);
        }
    }

    /** Takes an uploaded file out of the note's queue. */
    public void uploaded(String noteId, JSONObject item) {
        synchronized (AudioUploadTask.class) {
            JSONArray queue = queue(noteId);
            queue.remove(item);
            saveQueue(noteId, queue);
        }
    }

    /** The draft of the note saved on this device under the note's id, or null. */
    public NoteInfo findNote(NoteInfo note) {
        String json = drafts().getString(note.getNoteId(), null);
        return json == null ? null : JsonParser.getInstance().fromJson(json, NoteInfo.class);
    }

    /** Saves the note as a draft on this device. */
    public void saveNote(NoteInfo note) {
        drafts().edit().putString(note.getNoteId(), JsonParser.getInstance().toJson(note)).commit();
    }

    public void deleteNote(String noteId) {
        drafts().edit().remove(noteId).commit();
    }

    private SharedPreferences drafts() {
        return context.getSharedPreferences("recorder_notes", Context.MODE_PRIVATE);
    }

    private JSONArray queue(String noteId) {
        JSONArray queue = JSON.parseArray(uploads().getString(noteId, "[]"));
        return queue == null ? new JSONArray() : queue;
    }

    private void saveQueue(String noteId, JSONArray queue) {
        uploads().edit().putString(noteId, queue.toJSONString()).commit();
    }

    private SharedPreferences uploads() {
        return context.getSharedPreferences("audio_uploads", Context.MODE_PRIVATE);
    }

    private void getJson(final String url, final HttpCallback<JSONObject> callback) {
        request(() -> HttpUtils.get(url), callback);
    }

    private void request(final Callable<String> call, final HttpCallback<JSONObject> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String text = null;
            try {
                text = call.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject result = null;
            try {
                result = text == null ? null : JSON.parseObject(text);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            final JSONObject answer = result;
            main.post(() -> {
                if (answer == null) {
                    callback.onError("request failed");
                } else {
                    callback.onSuccess(answer);
                }
            });
        }).start();
    }
}
