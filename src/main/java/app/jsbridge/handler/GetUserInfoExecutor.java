/*
 * Serializes the current account with the shared JSON parser and sends that text to the page as
 * is; the page's argument is ignored.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.common.json.JsonParser;
import app.jsbridge.JsClientName;

/**
 * Answers the page with the signed-in account (empty fields for a guest).
 */
@JsClientName(name = "CLIENT_GET_USERINFO")
public class GetUserInfoExecutor extends BaseJsClient {
    public GetUserInfoExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        // The answer's shape is the account class's serialized form, so renaming its fields
        // changes what pages receive.
        triggerEvent(JsonParser.getInstance().toJson(AccountManager.getInstance().getAccount()));
    }
}
