/*
 * Forwards the page's title and URL to WebLauncher, which opens them in a web screen.
 */
package app.jsbridge.handler;

import android.app.Activity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import app.core.mobile.study.browser.WebLauncher;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the page of the replies to the user that the page names ("title", "url").
 */
@JsClientName(name = "CLIENT_REPLY_MINE")
public class ReplyMineExecutor extends BaseJsClient {

    public ReplyMineExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            JSONObject params = new JSONObject(json);
            // Missing keys are passed on as empty strings. The page gets no answer in any case,
            // and unparsable JSON is only logged.
            WebLauncher.open(activity, params.optString("title"), params.optString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
