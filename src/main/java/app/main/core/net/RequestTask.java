/*
 * A one-shot background GET whose answer is reduced to 1 or 0. The optional callback hears
 * onPreExecute before the work starts and onPostExecute with that number afterwards.
 */
package app.main.core.net;

import com.fanzhou.task.MyAsyncTask;

import org.json.JSONObject;

import app.common.task.TaskCallback;
import app.common.util.HttpUtils;

/**
 * Sends a GET to the url and tells the callback 1 when the server answered result 1, else 0.
 */
public class RequestTask extends MyAsyncTask<String, Void, Integer> {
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
    protected Integer doInBackground(String... urls) {
        // Only the first url passed to execute is read.
        String answer = HttpUtils.get(urls[0]);
        try {
            // A null answer, a missing result, or one other than 1 (for example {"result":2})
            // gives 0. Invalid JSON throws and also gives 0.
            return answer != null && new JSONObject(answer).optInt("result") == 1 ? 1 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
