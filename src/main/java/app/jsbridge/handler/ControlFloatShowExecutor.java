/*
 * Reads "show" and either shows the shared float ball for the current page's URL or dismisses the
 * ball.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import floatball.FloatBallManager;

import org.json.JSONObject;

/**
 * Shows the float ball that reopens this page ("show" 1) or takes it away (0).
 */
@JsClientName(name = "CLIENT_CONTROL_FLOATSHOW")
public class ControlFloatShowExecutor extends BaseJsClient {
    public ControlFloatShowExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            // Any value other than 1, including a missing key, dismisses the ball.
            if (new JSONObject(json).optInt("show") == 1) {
                // The URL is the one held in viewerParams; the numbers 1 and 0 are passed on as
                // they stand.
                FloatBallManager.getInstance().show(activity, viewerParams.getUrl(), 1, 0);
            } else {
                FloatBallManager.getInstance().dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
