/*
 * For a guest, asks AccountManager to open a login page. It then reports the sign-in state as read
 * right after that call returns.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONObject;

/**
 * Signs the guest in (through the login page the page names, {"url": ...}, if any) and answers the
 * page whether the user is signed in ({"status": 1}) or not ({"status": 0}).
 */
@JsClientName(name = "CLIENT_LOGIN")
public class LoginExecutor extends BaseJsClient {
    public LoginExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        AccountManager manager = AccountManager.getInstance();
        if (manager.isGuest()) {
            String url = null;
            try {
                // optString with a null fallback keeps a missing url null rather than empty.
                // Invalid JSON also leaves it null.
                url = new JSONObject(json).optString("url", null);
            } catch (Exception e) {
                // No params: the default login page.
            }
            manager.openLoginUrl(url);
        }
        // The guest flag is read again after openLoginUrl, so the status reflects whatever that
        // call changed by the time it returned. A signed-in user gets 1 without any login page.
        triggerEvent("{\"status\":" + (manager.isGuest() ? 0 : 1) + "}");
    }
}
