/*
 * Runs one request in the background and hands the callback a TMsgList of T on the main thread.
 * onPreExecute tells the callback before the request starts, so it can show progress. Without
 * parameters the request is a GET, with them a POST. A null answer or a parse failure gives null.
 */
package app.common.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fanzhou.to.TMsgList;
import com.google.gson.reflect.TypeToken;

import org.apache.http.NameValuePair;

import java.util.List;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;

/**
 * Gets (or posts, with parameters) a request whose answer lists objects of the type under "msg",
 * and hands the callback the {@link TMsgList}, or null when the server could not be read.
 */
public class ObjectRequestTask<T> extends AsyncTask<Void, Void, TMsgList<T>> {
    private final String url;
    private final List<NameValuePair> params;
    private final Class<T> type;
    private final TaskCallback callback;

    public ObjectRequestTask(Context context, String url, List<NameValuePair> params, Class<T> type, TaskCallback callback) {
        this.url = url;
        this.params = params;
        this.type = type;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected TMsgList<T> doInBackground(Void... voids) {
        String answer = params == null ? HttpUtils.get(url) : HttpUtils.post(url, params);
        if (answer == null) {
            return null;
        }
        try {
            // TMsgList<T> is built at run time so that the listed objects are read as T, not as
            // generic maps.
            return JsonParser.getInstance().fromJson(answer, TypeToken.getParameterized(TMsgList.class, type).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(TMsgList<T> result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
