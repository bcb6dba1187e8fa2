/*
 * Ignores the page's argument and replies at once with a constant status of 0. Nothing opens and
 * nothing is stored.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens a payment; the app takes no payments, so it answers the page unpaid ({"status": 0}).
 */
@JsClientName(name = "CLIENT_OPEN_PAY")
public class OpenPayExecutor extends BaseJsClient {
    public OpenPayExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        // The reply is the same on every call.
        triggerEvent("{\"status\":0}");
    }
}
