/*
 * Passes the page's title and URL to WebLauncher, which opens them in a web screen.
 */
package app.jsbridge.handler;

import android.app.Activity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import app.core.mobile.study.browser.WebLauncher;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the student show page that the page names ("title", "url").
 */
@JsClientName(name = "CLIENT_STUDENT_SHOW")
public class StudentShowExecutor extends BaseJsClient {

    public StudentShowExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            JSONObject params = new JSONObject(json);
            // Missing keys reach WebLauncher as empty strings. Unparsable JSON is only logged, and
            // no answer goes back.
            WebLauncher.open(activity, params.optString("title"), params.optString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
