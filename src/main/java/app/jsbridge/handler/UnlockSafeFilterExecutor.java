/*
 * Answers every unlock request with "status" 0 and never reads the request's JSON.
 */
package app.jsbridge.handler;

import android.app.Activity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * The safe filter stays in force: the page is answered that it was not unlocked.
 */
@JsClientName(name = "CLIENT_UNLOCK_SAFE_FILTER")
public class UnlockSafeFilterExecutor extends BaseJsClient {

    public UnlockSafeFilterExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        // The reply is a fixed literal, so no input can change it.
        triggerEvent("{\"status\":0}");
    }
}
