package app.jsbridge.handler;

import android.app.Activity;
import android.os.AsyncTask;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import app.common.util.HttpUtils;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the local file at "path" to "url" as the form field "file", for the page, and answers the page with the server's answer ("status" 0 when the upload fails).
 * Only a file inside the app's cache folder, where the recordings handed to pages are kept, is uploaded; any other path answers "status" 0.
 */
@JsClientName(name = "CLIENT_PROXY_UPLOADFILE")
public class ProxyUploadFileExecutor extends BaseJsClient {

    public ProxyUploadFileExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            JSONObject params = new JSONObject(json);
            final String url = params.optString("url");
            final File file = new File(params.optString("path"));
            if (!file.getCanonicalPath().startsWith(activity.getCacheDir().getCanonicalPath() + File.separator)) {
                triggerEvent("{\"status\":0}");
                return;
            }
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    return HttpUtils.upload(url, new HashMap<String, String>(),
                            Collections.singletonMap("file", file));
                }

                @Override
                protected void onPostExecute(String answer) {
                    triggerEvent(answer == null ? "{\"status\":0}" : answer);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }
}
