/*
 * An AsyncTask that builds the form in doInBackground and reports each step on the UI thread to
 * the optional callback: onPreExecute before the upload, progress 0 and 100 around the blocking
 * upload, then the answer. stop only takes effect before the request starts; once HttpUtils.upload
 * is running, the upload completes.
 */
package app.mobile.main.briralin;

import android.os.AsyncTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.briralin.ui.BriraLinUploadParam;
import app.common.task.TaskCallback;
import app.common.util.HttpUtils;
import app.net.ApiUrls;

/**
 * Uploads a contest entry (text, contact fields and the photo, if any) as a multipart form to
 * ApiUrls.uploadPosterUrl. Tells the callback the progress in percent (0, then 100) and then the
 * server's answer as text, null when the request failed.
 */
public class UploadTask extends AsyncTask<BriraLinUploadParam, Integer, String> {
    private TaskCallback callback;
    /**
     * Volatile because stop runs on the UI thread while doInBackground reads the flag on a worker
     * thread.
     */
    private volatile boolean stopped;

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    /** Keeps an upload that has not started yet from being sent. */
    public void stop() {
        stopped = true;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected String doInBackground(BriraLinUploadParam... params) {
        // Only the first param is used, so execute must pass at least one.
        BriraLinUploadParam param = params[0];
        Map<String, String> fields = new HashMap<>();
        fields.put("content", param.getContent());
        fields.put("displayName", param.getDisplayName());
        fields.put("department", param.getDepartment());
        fields.put("phone", param.getPhone());
        fields.put("email", param.getEmail());
        Map<String, File> files = new HashMap<>();
        // Without a photo path the files map stays empty, and only the text fields are sent.
        if (param.getFile() != null) {
            files.put("file", new File(param.getFile()));
        }
        publishProgress(0);
        // The flag is checked after progress 0 is published, so a stopped task still reports 0 and
        // then delivers null to onPostExecute.
        if (stopped) {
            return null;
        }
        String answer = HttpUtils.upload(ApiUrls.uploadPosterUrl, fields, files);
        publishProgress(100);
        return answer;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (callback != null) {
            callback.onUpdateProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
