/*
 * Works from one Context on three jobs: HTTP calls to the synced-class endpoints, a per-note queue
 * of audio files to upload, and note drafts and audio segments stored as JSON strings in the
 * SharedPreferences files recorder_notes, audio_uploads and audio_tasks, keyed by note id. Server
 * calls go through getJson or request, which run the call on a new thread, parse the text with
 * fastjson and post either onSuccess or a generic onError to the main looper. Queue changes lock
 * on the class object, so read-modify-write cycles from different instances or threads cannot lose
 * items. The note loaders unwrap the answer's statu and data fields.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.entity.AudioTask;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.UploadService;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
    /**
     * The path names getnote, classnote and deletenote are appended to this base.
     */
    private static final String VOICE_NOTES = "http://notes.example/newnote/";

    /**
     * Used to open every preferences file and to start UploadService.
     */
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
        // The answer and any failure are dropped, and the thread is not tracked.
        new Thread(() -> HttpUtils.get(url)).start();
    }

    /** Loads page pageIndex of the slides of the class of syncCode. */
    public void fetchPptList(String syncCode, int pageIndex, HttpCallback<JSONObject> callback) {
        getJson(ApiUrls.getSyncPptListUrl(syncCode, pageIndex), callback);
    }

    /** Posts an item of a note (its JSON) to the class of syncCode. */
    public void upload(String syncCode, String itemJson, HttpCallback<JSONObject> callback) {
        // Sent as the form fields syncCode and data; the post runs on request's background thread
        // and the answer reaches the callback on the main thread.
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
        // The lock covers the whole load-add-save cycle because each step reads the stored array
        // afresh. Without it, two concurrent calls could read the same array, and one item would
        // be lost when the second saves.
        synchronized (AudioUploadTask.class) {
            JSONArray queue = queue(noteId);
            JSONObject item = new JSONObject();
            item.put("name", name);
            item.put("path", path);
            item.put("audio", audio);
            item.put("combined", combined);
            item.put("order", order);
            // Nothing checks for duplicates, so queuing the same name twice keeps two entries.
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
            // The list is parsed fresh from the stored string, so editing it does not change the
            // queue; use uploaded or removeUploadTask to take items out.
            return queue(noteId).toJavaList(JSONObject.class);
        }
    }

    /** Takes an uploaded file out of the note's queue. */
    public void uploaded(String noteId, JSONObject item) {
        synchronized (AudioUploadTask.class) {
            JSONArray queue = queue(noteId);
            // remove(Object) matches by JSONObject equality, so the item's keys and values must
            // equal a stored entry; only the first match goes.
            queue.remove(item);
            saveQueue(noteId, queue);
        }
    }

    /** The draft of the note saved on this device under the note's id, or null. */
    public NoteInfo findNote(NoteInfo note) {
        // Only the argument's note id is used, as the preferences key.
        String json = drafts().getString(note.getNoteId(), null);
        return json == null ? null : JsonParser.getInstance().fromJson(json, NoteInfo.class);
    }

    /** Saves the note as a draft on this device. */
    public void saveNote(NoteInfo note) {
        // commit() writes synchronously, so the calling thread waits until the disk write ends.
        drafts().edit().putString(note.getNoteId(), JsonParser.getInstance().toJson(note)).commit();
    }

    /** The drafts of the notes saved on this device. */
    public List<NoteInfo> getNotes() {
        List<NoteInfo> notes = new ArrayList<>();
        for (Object json : drafts().getAll().values()) {
            // In this class, saveNote is the only writer into recorder_notes, and it always stores
            // strings, which the cast relies on.
            notes.add(JsonParser.getInstance().fromJson((String) json, NoteInfo.class));
        }
        return notes;
    }

    public void deleteNote(String noteId) {
        drafts().edit().remove(noteId).commit();
    }

    /**
     * Loads the voice note of params (noteId, noteType): the draft on this device when "local" is
     * true and one is kept, else the server's.
     */
    public void queryNote(Map<String, Object> params, HttpCallback<NoteInfo> callback) {
        // The draft counts only when params holds Boolean.TRUE under local; a string "true" does
        // not. Example: {local=true, noteId=7} with a draft under "7" calls onSuccess at once on
        // the calling thread, not via the main looper.
        String json = Boolean.TRUE.equals(params.get("local"))
                ? drafts().getString(String.valueOf(params.get("noteId")), null) : null;
        if (json != null) {
            callback.onSuccess(JsonParser.getInstance().fromJson(json, NoteInfo.class));
            return;
        }
        // Every entry of params, local included, is sent as a query parameter by getNote.
        getNote(VOICE_NOTES + "getnote", params, callback);
    }

    /** Loads the voice note of the class of params (classId, userId) from the server. */
    public void queryClassNote(Map<String, Object> params, HttpCallback<NoteInfo> callback) {
        getNote(VOICE_NOTES + "classnote", params, callback);
    }

    /** Deletes the voice note on the server. */
    public void deleteRemote(String noteId, final HttpCallback callback) {
        getJson(VOICE_NOTES + "deletenote?noteid=" + noteId, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // A missing statu flag reads as false, so the msg, possibly null, goes to onError.
                if (result.getBooleanValue("statu")) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(result.getString("msg"));
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /** The draft of the note kept on this device under noteId, or null. */
    public NoteInfo getNoteInfo(String noteId) {
        // A throwaway note is built only to carry the id into findNote.
        NoteInfo probe = new NoteInfo();
        probe.setNoteId(noteId);
        return findNote(probe);
    }

    /** The audio segments of the note waiting to be encoded or encoded, oldest first. */
    public List<AudioTask> getAudioTasks(String noteId) {
        // A note with no stored entry parses "[]" and gets an empty list.
        return JSON.parseArray(audioTasks().getString(noteId, "[]"), AudioTask.class);
    }

    /** Keeps the note's audio segments. */
    public void saveAudioTasks(String noteId, List<AudioTask> tasks) {
        audioTasks().edit().putString(noteId, JSON.toJSONString(tasks)).commit();
    }

    /** Forgets the note's audio segments; true once they are gone. */
    public boolean deleteAudioTasks(String noteId) {
        // commit() reports whether the write reached storage, and that is the value returned.
        return audioTasks().edit().remove(noteId).commit();
    }

    /** Takes the queued file of the given name out of the note's queue. */
    public void removeUploadTask(String noteId, String name) {
        synchronized (AudioUploadTask.class) {
            JSONArray queue = queue(noteId);
            // Walks backwards so that removing index i does not shift the entries still to be
            // checked; every entry with that name is removed, not just the first.
            for (int i = queue.size() - 1; i >= 0; i--) {
                if (name.equals(queue.getJSONObject(i).getString("name"))) {
                    queue.remove(i);
                }
            }
            saveQueue(noteId, queue);
        }
    }

    /** Saves the file at url as savePath; the callback gets the file. */
    public void download(final String url, final String savePath, final HttpCallback<File> callback) {
        // Created before the thread starts, so the callback always runs on the main thread
        // whatever thread called download.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File file = new File(savePath);
            boolean saved = false;
            try {
                saved = HttpUtils.requestEntity(url, false, 30000, (status, entity) -> {
                    // Any status other than 1 returns false without touching the disk, and the
                    // callback then gets onError.
                    if (status != 1) {
                        return false;
                    }
                    // Parent folders are made before the file is opened; a failed write returns
                    // false and leaves on disk whatever was already written.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        entity.writeTo(out);
                        return true;
                    } catch (IOException e) {
                        return false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Copied into a final local because the lambda below can capture only effectively
            // final values.
            final boolean done = saved;
            main.post(() -> {
                if (done) {
                    callback.onSuccess(file);
                } else {
                    callback.onError("download failed: " + url);
                }
            });
        }).start();
    }

    /** Sends a message of the given type with fileUrl to the user uid of the synced class. */
    public void sendSyncMessage(String type, String uid, String fileUrl, final HttpCallback<String> callback) {
        final List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("type", type));
        form.add(new BasicNameValuePair("uid", uid));
        form.add(new BasicNameValuePair("url", fileUrl));
        // The parsed answer is turned back into a JSON string for the caller; a body that is not a
        // JSON object reaches onError instead.
        request(() -> HttpUtils.post(ApiUrls.getSyncMessageUrl(), form), new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                callback.onSuccess(result.toJSONString());
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    private SharedPreferences audioTasks() {
        return context.getSharedPreferences("audio_tasks", Context.MODE_PRIVATE);
    }

    /** Deletes the draft of the note kept on this device. */
    public void deleteLocal(String noteId) {
        deleteNote(noteId);
    }

    /** Drops the note's files queued for upload. */
    public void deleteItems(String noteId) {
        synchronized (AudioUploadTask.class) {
            // Holds the class lock so that a concurrent queue read-modify-write cannot save over
            // this removal.
            uploads().edit().remove(noteId).commit();
        }
    }

    private void getNote(String url, Map<String, Object> params, final HttpCallback<NoteInfo> callback) {
        StringBuilder query = new StringBuilder(url);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // The first parameter gets '?' and the rest '&', and a url that already contains '?'
            // gets only '&'. Values are appended through String.valueOf without URL encoding.
            // Example: {noteId=5, noteType=1} gives getnote?noteId=5&noteType=1, in the map's
            // iteration order.
            query.append(query.indexOf("?") < 0 ? '?' : '&').append(param.getKey()).append('=').append(param.getValue());
        }
        getJson(query.toString(), new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // Both a true statu and a data key are needed; data is read as a string and parsed
                // by JsonParser into a NoteInfo.
                if (result.getBooleanValue("statu") && result.containsKey("data")) {
                    callback.onSuccess(JsonParser.getInstance().fromJson(result.getString("data"), NoteInfo.class));
                } else {
                    callback.onError(result.getString("msg"));
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    private SharedPreferences drafts() {
        return context.getSharedPreferences("recorder_notes", Context.MODE_PRIVATE);
    }

    private JSONArray queue(String noteId) {
        JSONArray queue = JSON.parseArray(uploads().getString(noteId, "[]"));
        // A null parse result becomes a new empty array, so callers can always add to it and save
        // it.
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
        // Bound to the main looper, so every callback from request runs on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String text = null;
            try {
                // Any exception from the call leaves text null and ends as onError("request
                // failed").
                text = call.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject result = null;
            try {
                // Parse failures are caught so that the callback is still called exactly once.
                result = text == null ? null : JSON.parseObject(text);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            final JSONObject answer = result;
            main.post(() -> {
                // The real cause of a failure is only printed; the callback always gets the same
                // fixed message.
                if (answer == null) {
                    callback.onError("request failed");
                } else {
                    callback.onSuccess(answer);
                }
            });
        }).start();
    }
}
