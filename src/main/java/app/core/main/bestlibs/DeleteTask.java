/*
 * Runs a GET on the given address in the background and reduces the JSON answer to one string for
 * the callback. The callback is optional, and both hooks are skipped when it is null.
 */
package app.core.main.bestlibs;

import com.fanzhou.task.MyAsyncTask;

import org.json.JSONObject;

import app.common.task.TaskCallback;
import app.common.util.HttpUtils;

/**
 * Deletes one of the user's contest photos through url ({"result":1,"msg":"..."}). Hands the
 * callback the server's message, with "$" in front when the photo was deleted.
 */
public class DeleteTask extends MyAsyncTask<String, Void, String> {
    private TaskCallback callback;

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // Only urls[0] is used, so execute must be given at least one address.
            JSONObject answer = new JSONObject(HttpUtils.get(urls[0]));
            String msg = answer.optString("msg");
            // For example {"result":1,"msg":"ok"} gives "$ok", and a result of 0 or a missing
            // result gives plain "ok".
            return answer.optInt("result") == 1 ? "$" + msg : msg;
        } catch (Exception e) {
            // Any failure, whether a network error or an answer that is not JSON, yields "", which
            // carries no "$".
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
