/*
 * Runs one HTTP GET on a background thread for the URL passed as the first execute argument, then
 * hands the response string to an optional TaskCallback. onPreExecute and onPostExecute forward to
 * the callback on the UI thread only when a callback has been set.
 */
package app.contacts.sync;

import android.os.AsyncTask;

import app.common.util.HttpUtils;
import app.common.task.TaskCallback;

public class CallbackAsyncTask extends AsyncTask<Object, Integer, String> {

    public TaskCallback callback = null;

    @Override
    public void onPostExecute(String result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }

    @Override
    public void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    public String doInBackground(Object... params) {
        // Only the first argument is read, and it is turned into a string. Calling execute with no
        // arguments throws ArrayIndexOutOfBoundsException here.
        String url = params[0].toString();
        if (params.length == 1) {
            return HttpUtils.get(url);
        } else {
            return HttpUtils.get(url);
        }
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }
}
