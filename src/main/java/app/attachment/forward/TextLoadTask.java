/*
 * Fetches the text at one URL with HttpUtils.get on a background thread. It relays AsyncTask's
 * start, progress and finish steps to an optional TaskCallback, then logs the result.
 */
package app.attachment.forward;

import android.os.AsyncTask;

import app.common.task.TaskCallback;
import app.common.util.HttpUtils;
import common.log.Logger;
import app.common.util.StringUtils2;

public class TextLoadTask extends AsyncTask<String, Integer, String> {

    /**
     * May be null; each relay step checks it first, so the task also runs without a listener.
     */
    public TaskCallback listener = null;

    @Override
    public String doInBackground(String... params) {
        // Only params[0] is read, and it is used as the URL.
        String result = HttpUtils.get(params[0]);
        return result;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onUpdateProgress(values[0]);
        }
    }

    @Override
    public void onPostExecute(String result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }

        // The listener runs before logging. An empty result is logged as a fixed debug message
        // instead of the text.
        if (StringUtils2.isEmpty(result)) {
            Logger.debug("结果异常");
        } else {
            Logger.debug(result);
        }
    }

    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }
}
