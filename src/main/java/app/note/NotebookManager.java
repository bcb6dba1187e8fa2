/*
 * Single shared instance that fetches the notebook list from the server on a pool thread and saves
 * each notebook into NoteBookStore. An optional callback runs afterwards on the main thread.
 */
package app.note;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.note.NoteBook;
import com.fanzhou.to.TDataList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.common.util.HttpUtils;
import app.core.study.note.data.NoteBookStore;
import app.net.ApiUrls;

/**
 * Keeps the user's notebooks on this device in step with the server.
 */
public class NotebookManager {
    private static NotebookManager instance;
    private final Context context;

    private NotebookManager(Context context) {
        // Keeps only the application context, so the long-lived instance holds no activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized NotebookManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotebookManager(context);
        }
        return instance;
    }

    /** Loads the notebooks from the server in the background and saves each. */
    public void refresh() {
        refresh(null);
    }

    /** As refresh(), then runs onDone (if given) on the main thread. */
    public void refresh(final Runnable onDone) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            String text = HttpUtils.get(ApiUrls.NOTE + "notebook/list");
            try {
                // Gson returns null for null text, which the check below handles.
                TDataList<NoteBook> books = new Gson().fromJson(text,
                        TypeToken.getParameterized(TDataList.class, NoteBook.class).getType());
                // Only an answer with result 1 and a data part is saved. A null list throws and is
                // caught below, leaving the stored notebooks untouched.
                if (books != null && books.getResult() == 1 && books.getData() != null) {
                    for (NoteBook book : books.getData().getList()) {
                        NoteBookStore.getInstance(context).save(book);
                    }
                }
            } catch (RuntimeException e) {
                // no answer or not a list: the saved notebooks stay as they are
            }
            // onDone runs whether or not the refresh succeeded.
            if (onDone != null) {
                new Handler(Looper.getMainLooper()).post(onDone);
            }
        });
    }
}
