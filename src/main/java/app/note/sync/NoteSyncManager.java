/*
 * Each send turns a whole Note into one "note" form field with Gson and posts it on a background
 * task. The answer first goes out as a NoteRefreshEvent, then marks the note in step when the
 * server's result is 1, and then reaches the caller's callback. The single instance holds only the
 * application context, and notes are read from NoteDbHelper or NoteDao on the calling thread.
 */
package app.note.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.note.Note;
import com.google.gson.Gson;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.common.task.PostTaskWithResult;
import app.common.task.TaskCallback;
import app.net.ApiUrls;
import app.note.db.NoteDao;
import app.note.db.NoteDbHelper;
import app.note.event.NoteRefreshEvent;
import common.task.TaskCallbackAdapter;

/**
 * Brings the notes kept on this device in step with the server: syncNote sends one note, refresh
 * every note not yet in step, submitNote publishes a note. A note the server took is marked in
 * step (isSync 1); every answer is posted as a NoteRefreshEvent of the note.
 */
public class NoteSyncManager {
    /**
     * Created by the first getInstance call; contexts passed in by later calls are ignored.
     */
    private static NoteSyncManager instance;
    private final Context context;

    private NoteSyncManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NoteSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoteSyncManager(context);
        }
        return instance;
    }

    /** Sends the stored note of cid to the server; callback (may be null) gets the answer. */
    public void syncNote(String cid, TaskCallback callback) {
        // NoteDbHelper is tried first and NoteDao is the fallback; when neither has the cid, the
        // callback gets null at once on the calling thread and no event is posted.
        Note note = NoteDbHelper.getInstance(context).getNote(cid);
        if (note == null) {
            note = NoteDao.getInstance(context).getNote(cid);
        }
        if (note == null) {
            if (callback != null) {
                callback.onPostExecute(null);
            }
            return;
        }
        send(ApiUrls.getNoteSaveUrl(), note, callback);
    }

    /** Sends every stored note that is not yet in step. */
    public void refresh() {
        // Each note starts its own task on the shared thread pool, so the sends run in parallel
        // and their answers may arrive in any order.
        for (Note note : NoteDao.getInstance(context).getLocalNotes()) {
            send(ApiUrls.getNoteSaveUrl(), note, null);
        }
    }

    /** Publishes the note; callback gets the server's answer, or null when it failed. */
    public void submitNote(Note note, TaskCallback callback) {
        send(ApiUrls.getNoteSubmitUrl(), note, callback);
    }

    private void send(String url, final Note note, final TaskCallback callback) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("note", new Gson().toJson(note)));
        new PostTaskWithResult<>(context, url, params, String.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                // Posted for every answer, null included, and before the sync flag is written, so
                // a subscriber may still read the note as not in step.
                EventBus.getDefault().post(new NoteRefreshEvent(note.getCid(), result));
                // Only a result of exactly 1 marks the note; a null answer or any other result
                // leaves its flag as it was.
                if (result != null && ((com.fanzhou.to.TData<?>) result).getResult() == 1) {
                    NoteDao.getInstance(context).updateSyncStatus(1, note.getCid());
                }
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
