/*
 * Reads a step count from the page's JSON. It either moves the WebView back that many pages or
 * finishes the activity, using the back-forward list's current index as the number of pages
 * behind.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONObject;

/**
 * Goes back "level" pages in the web history; when the history is shorter, closes the screen.
 */
@JsClientName(name = "CLIENT_EXIT_LEVEL")
public class ExitLevelExecutor extends BaseJsClient {
    public ExitLevelExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            int value = new JSONObject(json).optInt("level");
            // The current index is the count of pages behind this one. At index 3 with level 2 the
            // view goes back to index 1; with level 5 the activity finishes. A missing level reads
            // as 0, so this branch runs with a step of zero.
            if (webClient.getWebView().copyBackForwardList().getCurrentIndex() >= value) {
                webClient.getWebView().goBackOrForward(-value);
            } else {
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
