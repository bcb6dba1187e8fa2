/*
 * Fetches a notebook over HTTP on a background AsyncTask and reports it to a TaskCallback, with
 * onPreExecute before the work and onPostExecute after it, both run on the calling side.
 */
package app.note.task;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.note.NoteBook;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import app.common.json.JsonParser;
import app.common.task.TaskCallback;
import app.common.util.HttpUtils;
import app.net.ApiUrls;

/**
 * Loads the default notebook of a kind of note (11: notes written from an attachment) from the
 * note server; the callback gets it, or null when there is none.
 */
public final class NoteBookTask {

    private NoteBookTask() {
    }

    /**
     * The callback is used without a null check, so it must not be null. Call this from the main
     * thread, where onPreExecute and onPostExecute run.
     */
    public static void execute(final int type, Context context, final TaskCallback callback) {
        new AsyncTask<Void, Void, NoteBook>() {
            @Override
            protected void onPreExecute() {
                callback.onPreExecute();
            }

            @Override
            protected NoteBook doInBackground(Void... params) {
                String answer = HttpUtils.get(ApiUrls.getNoteBookUrl(String.valueOf(type), null));
                try {
                    // Only a parsed answer whose result is 1 yields its data; an unparsed answer
                    // or any other result gives null.
                    TData<NoteBook> data = JsonParser.get().fromJson(answer, new TypeToken<TData<NoteBook>>() {
                    }.getType());
                    return data != null && data.getResult() == 1 ? data.getData() : null;
                } catch (RuntimeException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(NoteBook noteBook) {
                callback.onPostExecute(noteBook);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
