/*
 * Ignores the page's JSON and, on every call, answers at once with {"status":0} through
 * triggerEvent; no device or network is touched.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Pays through a card reader; there is no payment here, so it answers the page unpaid
 * ({"status":0}).
 */
@JsClientName(name = "CLINE_WIDH_LAKALA_BAND")
public class ClineWidthLakalaBandExecutor extends BaseJsClient {
    public ClineWidthLakalaBandExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        triggerEvent("{\"status\":0}");
    }
}
