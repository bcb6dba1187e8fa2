/*
 * Closes the hosting activity in response to a JS message, except when the activity is already
 * destroyed or is the main tab screen. If the message JSON carries abandonFlag 1, it first sets
 * RESULT_OK so the activity that started this one receives that result.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_ABANDON_FLAG")
public class AbandonFlagHandler extends BaseJsClient {
    public AbandonFlagHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String message) {
        finishIfAbandoned(message);
    }

    public void finishIfAbandoned(String message) {
        if (ImageLoader2.isDestroyed(activity)) {
            return;
        }

        if (activity instanceof MainTabActivity) {
            return;
        }

        try {
            // An empty or missing message leaves the flag at 0, so the activity closes without
            // setting a result.
            int abandonFlag = 0;
            if (!StringUtils2.isEmpty(message)) {
                JSONObject jsonObject = new JSONObject(message);
                abandonFlag = jsonObject.optInt("abandonFlag", 0);
            }
            if (abandonFlag == 1) {
                activity.setResult(Activity.RESULT_OK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs even when JSON parsing throws, so any message that gets past the two early
            // returns ends the activity.
            activity.finish();
        }
    }
}
