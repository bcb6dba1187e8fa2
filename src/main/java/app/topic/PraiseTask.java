/*
 * Fetches one address on the shared thread pool, so it can run alongside other tasks, and parses
 * the answer with Gson into TData. A null answer or a runtime error becomes a TData with result 0,
 * so onPostExecute always hands over a non-null value. The callback is optional and is told before
 * and after the request, on the main thread.
 */
package app.topic;

import android.content.Context;
import android.os.AsyncTask;

import com.fanzhou.to.TData;
import com.google.gson.Gson;

import app.common.task.TaskCallback;
import app.common.util.HttpUtils;

/**
 * Sends a praise or its cancel to the address given to start; the callback gets the answer
 * (result 0 when the request failed).
 */
public class PraiseTask extends AsyncTask<String, Void, TData<String>> {
    private TaskCallback callback;

    public PraiseTask(Context context) {
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public void start(String... urls) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, urls);
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected TData<String> doInBackground(String... urls) {
        TData<String> data = null;
        try {
            // Only the first address is fetched; any others passed to start are ignored.
            String text = HttpUtils.get(urls[0]);
            data = text == null ? null : new Gson().fromJson(text, TData.class);
        } catch (RuntimeException e) {
            data = null;
        }
        if (data == null) {
            data = new TData<>();
            data.setResult(0);
        }
        return data;
    }

    @Override
    protected void onPostExecute(TData<String> result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
