/*
 * Passes the page's orientation code straight to the viewer fragment, which does the turning; the
 * value is not checked here.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONObject;

/**
 * Turns the screen as the page says ("orientation": 1 portrait, 4 landscape, 3 reverse
 * landscape).
 */
@JsClientName(name = "CLIENT_FORCE_ORIENTATION")
public class ForceOrientationExecutor extends BaseJsClient {
    public ForceOrientationExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            // A missing key reads as 0. Parse errors and any failure from the fragment call land
            // in the catch below and are only logged.
            int value = new JSONObject(json).optInt("orientation");
            getViewerFragment().setScreenOrientation(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
