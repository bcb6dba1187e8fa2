/*
 * Runs one request on AsyncTask's background thread and hands the callback a TData of T on the
 * main thread. The URL and parameters come from the constructor, and execute's arguments are
 * ignored. A null answer or any RuntimeException while parsing gives the callback null.
 */
package app.common.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import org.apache.http.NameValuePair;

import java.util.List;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;

/**
 * Posts a request (its parameters, when given) and hands the callback the answer read as a
 * {@link TData} of the given type, or null when the server could not be reached or gave no such answer.
 */
public class InviteCodeRequestTask<T> extends AsyncTask<String, Void, TData<T>> {
    private final String url;
    private final List<NameValuePair> params;
    private final Class<T> type;
    private final TaskCallback callback;

    public InviteCodeRequestTask(Context context, String url, List<NameValuePair> params, Class<T> type,
                                 TaskCallback callback) {
        this.url = url;
        this.params = params;
        this.type = type;
        this.callback = callback;
    }

    public InviteCodeRequestTask(Context context, String url, Class<T> type, TaskCallback callback) {
        this(context, url, null, type, callback);
    }

    @Override
    protected TData<T> doInBackground(String... urls) {
        // Without parameters the request is a GET; with them, even an empty list, it is a POST.
        String answer = params == null ? HttpUtils.get(url) : HttpUtils.post(url, params);
        if (answer == null) {
            return null;
        }
        try {
            // getParameterized builds the type TData<T> so that Gson reads "data" as T rather than
            // as a map.
            return JsonParser.getInstance().fromJson(answer, TypeToken.getParameterized(TData.class, type).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(TData<T> data) {
        // The callback is optional; with none, the result is dropped.
        if (callback != null) {
            callback.onPostExecute(data);
        }
    }
}
