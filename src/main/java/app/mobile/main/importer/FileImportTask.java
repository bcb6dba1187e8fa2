/*
 * Runs the upload on the AsyncTask worker thread and reports to the optional callback on the UI
 * thread: onStart before the upload and onResult after it. The form carries the signed-in
 * account's puid, with the file under "file". The status is 1 whenever any answer came back and 0
 * when HttpUtils.upload returned null, so a status of 1 still needs the raw answer checked for
 * success.
 */
package app.mobile.main.importer;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.common.util.HttpUtils;
import app.net.ApiUrls;

/**
 * Uploads a local file to the user's cloud disk; the result's raw data is the server's answer,
 * {"result":true,"data":{the cloud disk file}} on success.
 */
public class FileImportTask extends AsyncTask<Void, Integer, Result> {

    /**
     * Told when the upload starts, how it goes and what the server answered.
     */
    public interface ImportCallback {
        void onStart();

        void onProgress(int total, int transRate);

        void onResult(Result result);
    }

    private final ImportFileInfo fileInfo;
    private final Context context;
    private ImportCallback callback;

    public FileImportTask(ImportFileInfo fileInfo, Context context) {
        this.fileInfo = fileInfo;
        this.context = context;
    }

    public void setCallback(ImportCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected Result doInBackground(Void... voids) {
        File file = fileInfo.getFile();
        Map<String, String> fields = new HashMap<>();
        // Expects a signed-in account, because the result of getAccount is used without a null
        // check.
        fields.put("puid", AccountManager.getInstance().getAccount().getPuid());
        String answer = HttpUtils.upload(ApiUrls.getUploadUrl(), fields, Collections.singletonMap("file", file));
        Result result = new Result();
        // For example, an answer of {"result":false} still gives status 1; only a null answer
        // gives 0.
        result.setStatus(answer == null ? 0 : 1);
        result.setRawData(answer);
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
