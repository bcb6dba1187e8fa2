/*
 * Runs a third-party login for the page. handle registers loginListener with the account manager,
 * stores retainStatus and opens the login URL. When a login happens later, the listener reloads
 * the web view. It then either sends status 1 to the page, when retainStatus is 1, or returns to
 * the main tab screen.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import account.callback.AccountChangeListener;
import account.callback.AppLifecycle;
import app.core.base.util.RunnableWithThrowable;
import app.core.base.util.TaskRunner;
import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_THIRD_LOGIN")
public class ThirdLoginHandler extends BaseJsClient {
    /**
     * Set on each request and read when the login arrives; 1 keeps the user on the page, any other
     * value navigates to the main screen.
     */
    public int retainStatus;
    public AppLifecycle loginListener = new AccountChangeListener() {
        @Override
        public void onLogin() {
            // Runs through TaskRunner; RunnableWithThrowable lets put throw its JSONException
            // without a try block.
            TaskRunner.execute(new RunnableWithThrowable() {
                @Override
                public void run() throws Throwable {
                    // If the web view is gone, nothing is reloaded, sent or opened.
                    if (webClient == null) return;
                    webClient.reload();
                    if (retainStatus == 1) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("status", 1);
                        triggerJs("CLIENT_THIRD_LOGIN", jsonObject.toString());
                    } else {
                        // Navigation is skipped when the host activity is gone or finishing.
                        if (getActivity() == null || getActivity().isFinishing()) return;
                        Intent intent = new Intent(getActivity(), MainTabActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        getActivity().startActivity(intent);
                    }
                }
            });
        }
    };

    public ThirdLoginHandler(Activity host, WebClient webClient) {
        super(host, webClient);
    }

    @Override
    public void handle(String jsonParams) {
        if (TextUtils.isEmpty(jsonParams)) return;
        try {
            // The listener is registered before the URL opens, so a login finished from that URL
            // reaches it; each call passes the same listener object.
            AccountManager.getInstance().addAccountListener(getActivity(), loginListener);
            JSONObject jsonObject = new JSONObject(jsonParams);
            String name = jsonObject.optString("name");
            String loginUrl = jsonObject.optString("loginUrl");
            // optInt yields 0 when the key is absent, so the default after login is navigation to
            // the main screen.
            retainStatus = jsonObject.optInt("retainStatus");
            AccountManager.getInstance().openLoginUrl(loginUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
