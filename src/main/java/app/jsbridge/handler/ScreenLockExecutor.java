/*
 * Turns FLAG_KEEP_SCREEN_ON on or off on the activity's window according to the page's "lock"
 * value.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.view.WindowManager;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the screen on while the page asks for it ("lock" 1), lets it sleep again otherwise.
 */
@JsClientName(name = "CLIENT_SCREEN_LOCK")
public class ScreenLockExecutor extends BaseJsClient {

    public ScreenLockExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            // Any value other than 1, a missing "lock" included, clears the flag. Setting or
            // clearing it a second time changes nothing.
            if (new JSONObject(json).optInt("lock") == 1) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                // The flag lives on the window, so it stays until it is cleared here or the window
                // goes away.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
