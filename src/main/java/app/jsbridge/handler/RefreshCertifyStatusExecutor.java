/*
 * Ignores the page's JSON, asks AccountManager to refresh the account, and answers at once.
 */
package app.jsbridge.handler;

import android.app.Activity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Loads the account afresh after the page changed its certification, then answers the page with "status" 1.
 */
@JsClientName(name = "CLIENT_REFRESH_CERTIFY_STATUS")
public class RefreshCertifyStatusExecutor extends BaseJsClient {

    public RefreshCertifyStatusExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        AccountManager.getInstance().refreshAccount(null);
        // Sent right after refreshAccount returns, so status 1 does not report how the refresh
        // ended.
        triggerEvent("{\"status\":1}");
    }
}
