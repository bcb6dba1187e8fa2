/*
 * Runs one GET request off the main thread and parses the reply with Gson into a TData of the
 * given class, built as a parameterized type at run time. The callback's onPreExecute runs before
 * the request, and onPostExecute receives the parsed result; both run on the main thread.
 */
package util.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.common.task.TaskCallback;
import app.common.util.HttpUtils;

/**
 * Loads the address and reads the answer as a TData of the data class; the callback gets it, or
 * null when the request or the answer failed.
 */
public class DataRequestTask<T> extends AsyncTask<String, Void, TData<T>> {
    private final String url;
    private final Class<T> dataClass;
    private final TaskCallback callback;

    public DataRequestTask(Context context, String url, Class<T> dataClass, TaskCallback callback) {
        this.url = url;
        this.dataClass = dataClass;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onPreExecute();
    }

    @Override
    protected TData<T> doInBackground(String... params) {
        try {
            String text = HttpUtils.get(url);
            // TypeToken.getParameterized is needed because T is erased at run time. Without it
            // Gson could not know the class to build the inner data as.
            return text == null ? null : new Gson().<TData<T>>fromJson(text,
                    TypeToken.getParameterized(TData.class, dataClass).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(TData<T> result) {
        callback.onPostExecute(result);
    }
}
