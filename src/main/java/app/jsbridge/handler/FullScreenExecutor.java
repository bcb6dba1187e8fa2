/*
 * Passes the page's full-screen mode straight to the viewer fragment; the value is not checked and
 * the page gets no answer.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONObject;

/**
 * Sets the full-screen mode ("fullScreen"): with a mode other than 0 the toolbar hides while the
 * page scrolls.
 */
@JsClientName(name = "CLIENT_FULL_SCREEN")
public class FullScreenExecutor extends BaseJsClient {
    public FullScreenExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            // A missing key reads as 0. Parse errors and failures of the fragment call are only
            // logged.
            int value = new JSONObject(json).optInt("fullScreen");
            getViewerFragment().setFullScreenMode(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
