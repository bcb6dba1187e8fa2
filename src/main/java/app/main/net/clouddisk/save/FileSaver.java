/*
 * Saves a file in at most two requests: a check by the file's CRC, then a multipart upload only
 * when the check's answer does not report the file held. isSaved judges both answers, and the last
 * answer becomes the Result's raw data. The observer is posted to the main looper whatever
 * happened. The shared instance holds no state between calls.
 */
package app.main.net.clouddisk.save;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.common.util.HttpUtils;
import app.core.mobile.net.StreamUtils;
import app.main.mobile.cloud.auth.TokenManager;
import app.net.ApiUrls;

/**
 * Saves a local file into a folder of the user's cloud disk. A file that the server already holds
 * (by its CRC) is not sent again; otherwise it is uploaded with the upload token. Runs on the
 * calling thread, off the main thread; the observer is told on the main thread, with status 1 when
 * the file is saved and the server's answer as raw data.
 */
public class FileSaver {
    private static final FileSaver INSTANCE = new FileSaver();

    public static FileSaver getInstance() {
        return INSTANCE;
    }

    public void save(Context context, String token, ImportFileInfo file, CloudDiskFile1 folder, final Observer<Result> observer) {
        // A null or empty token falls back to TokenManager's. The same token then goes to both
        // requests.
        if (token == null || token.isEmpty()) {
            token = TokenManager.getInstance().getToken();
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final Result result = new Result();
        // The stream only feeds the CRC, and try-with-resources closes it even when a later step
        // throws. The upload sends the File itself.
        try (InputStream in = new FileInputStream(file.getFile())) {
            String answer = HttpUtils.get(ApiUrls.getFileCheckUrl(puid, StreamUtils.getCrc(in), token));
            // When the check already says the file is held, no upload is made, and the check's
            // answer is what gets reported.
            if (!isSaved(answer)) {
                Map<String, String> fields = new HashMap<>();
                fields.put("puid", puid);
                // A null folder sends "0" as the folder value.
                fields.put("folder", folder == null ? "0" : folder.getResid());
                fields.put("_token", token);
                answer = HttpUtils.upload(ApiUrls.getUploadUrl(), fields, Collections.singletonMap("file", file.getFile()));
            }
            result.setRawData(answer);
            // Status is 1 only when the last answer carries "result": true, and 0 otherwise.
            result.setStatus(isSaved(answer) ? 1 : 0);
        } catch (IOException e) {
            // After an IOException, raw data and status are never set here, and the observer still
            // receives the Result with whatever its constructor left.
            e.printStackTrace();
        }
        // Posting to the main looper lets the observer touch views. When save runs off the main
        // thread, this delivery happens after save returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                observer.onChanged(result);
            }
        });
    }

    /** Whether the server's answer says that it holds the file. */
    private static boolean isSaved(String answer) {
        try {
            // A non-JSON answer or a missing "result" key counts as not saved, because optBoolean
            // then gives false.
            return answer != null && new JSONObject(answer).optBoolean("result");
        } catch (JSONException e) {
            return false;
        }
    }
}
