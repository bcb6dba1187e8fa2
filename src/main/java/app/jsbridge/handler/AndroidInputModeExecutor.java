/*
 * Reads "mode" from the page's JSON and sets the activity window's soft input mode from it.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.view.WindowManager;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import org.json.JSONObject;

/**
 * Sets how the window makes room for the keyboard: "adjustPan" pans the page, anything else
 * resizes it.
 */
@JsClientName(name = "CLIENT_ANDROID_INPUT_MODE")
public class AndroidInputModeExecutor extends BaseJsClient {
    public AndroidInputModeExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            String mode = new JSONObject(json).optString("mode");
            // Only the exact string "adjustPan" pans. A missing, empty or unknown mode falls to
            // resize.
            activity.getWindow().setSoftInputMode("adjustPan".equals(mode)
                    ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            // Malformed JSON is only logged, and the window keeps the mode it had.
            e.printStackTrace();
        }
    }
}
