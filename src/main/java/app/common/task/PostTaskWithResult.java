/*
 * Posts a form in the background and hands the callback one of two result types, chosen by whether
 * parameters were given. With parameters, the answer is read by hand into a TData; without them,
 * an empty form is posted and the whole answer is read as a TMsg. The callback receives an Object
 * and must check which type it got. Its onPreExecute runs on the main thread before the request.
 */
package app.common.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fanzhou.to.TData;
import com.fanzhou.to.TMsg;
import com.google.gson.reflect.TypeToken;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;

/**
 * Posts form parameters to a url and hands the callback the server's answer as a TData whose data
 * is read as type, null when the request failed; posted without parameters, as a TMsg whose msg is
 * read as type, of result 0 when the request failed.
 */
public class PostTaskWithResult<T> extends AsyncTask<String, Object, Object> {
    private final String url;
    private final List<NameValuePair> params;
    private final Class<T> type;
    private final TaskCallback callback;

    public PostTaskWithResult(Context context, String url, List<NameValuePair> params, Class<T> type, TaskCallback callback) {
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
    protected Object doInBackground(String... urls) {
        // The request is always a POST; null parameters send an empty form.
        String answer = HttpUtils.post(url, params == null ? new ArrayList<NameValuePair>() : params);
        if (answer == null) {
            // Without parameters a failure still gives an empty TMsg, so the callback never
            // receives null on that path.
            return params == null ? new TMsg<T>() : null;
        }
        try {
            if (params == null) {
                return JsonParser.get().fromJson(answer, TypeToken.getParameterized(TMsg.class, type).getType());
            }
            JSONObject object = new JSONObject(answer);
            TData<T> data = new TData<>();
            data.setResult(object.optInt("result"));
            // The error text comes from "errorMsg", else from "msg", else is empty.
            data.setErrorMsg(object.optString("errorMsg", object.optString("msg")));
            Object value = object.opt("data");
            // A missing "data" or a JSON null leaves the TData's data unset.
            if (value != null && value != JSONObject.NULL) {
                // For String the raw text is kept, so a data of 42 becomes "42". Other types are
                // read by JsonParser from the value's JSON text.
                data.setData(type == String.class ? type.cast(value.toString()) : JsonParser.get().fromJson(value.toString(), type));
            }
            return data;
        } catch (Exception e) {
            return params == null ? new TMsg<T>() : null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }

    /**
     * Without parameters the task takes the TMsg path described above.
     */
    public PostTaskWithResult(Context context, String url, Class<T> type, TaskCallback callback) {
        this(context, url, null, type, callback);
    }
}
