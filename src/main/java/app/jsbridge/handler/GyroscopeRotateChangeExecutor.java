/*
 * Maps the page's enable flag to the orientation requested on the hosting activity; the page gets
 * no answer.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the screen turn with the device ({"enable": 1}) or keeps it upright ({"enable": 0}).
 */
@JsClientName(name = "CLIENT_GYROSCOPE_ROTATE_CHANGE")
public class GyroscopeRotateChangeExecutor extends BaseJsClient {
    public GyroscopeRotateChangeExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            // Only exactly 1 enables rotation. A value of 0 or 2, a missing key, or text that is
            // not a number all lock the screen to portrait.
            boolean enable = new JSONObject(json).optInt("enable") == 1;
            // SENSOR lets the system follow the device's turning; PORTRAIT stays in force until a
            // later call changes it.
            activity.setRequestedOrientation(enable ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
