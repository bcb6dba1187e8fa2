/*
 * Runs an upload as an async task. onPreExecute tells the listener it started, and doInBackground
 * sends the file with the form fields to the upload address. onPostExecute then reports full
 * progress and the result. Callers fill fields and set the listener before executing.
 */
package app.study.main.cloud;

import android.content.Context;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.task.MyAsyncTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.common.util.HttpUtils;
import app.net.ApiUrls;

/**
 * Uploads a local file into a folder of the user's cloud disk; the listener gets the server's
 * answer as the result's raw data.
 */
public class CloudUploadTask extends MyAsyncTask<String, Integer, Result> {
    private final ImportFileInfo fileInfo;
    private final String folder;
    private Listener listener;
    /** Sent besides puid and folder: a shared folder's "shareid", the unit disk's "fid". */
    public final Map<String, String> fields = new HashMap<>();

    public interface Listener {
        void onResult(Result result);

        void onStart();

        void onProgress(int progress, int max);
    }

    public CloudUploadTask(ImportFileInfo fileInfo, String folder, Context context) {
        this.fileInfo = fileInfo;
        this.folder = folder;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected Result doInBackground(String... params) {
        // Written after any values the caller added, so puid and folder always replace same-named
        // keys in fields.
        fields.put("puid", AccountManager.getInstance().getAccount().getPuid());
        fields.put("folder", folder);
        String answer = HttpUtils.upload(ApiUrls.getUploadUrl(), fields,
                Collections.singletonMap("file", fileInfo.getFile()));
        Result result = new Result();
        // A null answer becomes "{}", so the listener always gets non-null raw data and must tell
        // failure from the content.
        result.setRawData(answer == null ? "{}" : answer);
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        if (listener != null) {
            // Progress is reported only once, as 1 of 1, when the upload has finished.
            listener.onProgress(1, 1);
            listener.onResult(result);
        }
    }
}
