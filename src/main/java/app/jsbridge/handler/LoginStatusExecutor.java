/*
 * Reads the guest flag once per call and sends 0 or 1 to the page; the request's JSON is never
 * parsed.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Answers the page whether the user is signed in ({"status": 1}) or a guest ({"status": 0}).
 */
@JsClientName(name = "CLIENT_LOGIN_STATUS")
public class LoginStatusExecutor extends BaseJsClient {
    public LoginStatusExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        triggerEvent("{\"status\":" + (AccountManager.getInstance().isGuest() ? 0 : 1) + "}");
    }
}
