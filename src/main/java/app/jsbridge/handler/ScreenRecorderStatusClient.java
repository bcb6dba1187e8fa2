/*
 * Sets whether the screen recorder shows its floating window, using the "showFloatWindow" value
 * from the page's JSON. The value goes straight to the shared recorder manager; malformed JSON is
 * printed and ignored.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.mobile.core.screen.recorder.ScreenRecorderManager;

import org.json.JSONException;
import org.json.JSONObject;
import app.common.util.StringUtils2;

@JsClientName(name = "CLIENT_SCREEN_RECORDER_STATUS")
public class ScreenRecorderStatusClient extends BaseJsClient {

    public ScreenRecorderStatusClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        if (StringUtils2.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // Defaults to -1 when the key is missing, so the manager then receives -1 rather than
            // 0.
            int state = jsonObject.optInt("showFloatWindow", -1);
            ScreenRecorderManager.getInstance().setShowFloatWindow(state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
