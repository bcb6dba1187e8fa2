/*
 * Opens the alternative login screen only for a guest session. A user who is already logged in
 * gets a toast saying so instead, and the parameter is not read.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.study.account.OtherLoginActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.common.util.ToastUtils;
import app.jsbridge.JsClientName;

@JsClientName(name = "CLIENT_OTHERS_LOGIN")
public class OthersLoginExecutor extends BaseJsClient {
    public OthersLoginExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Started from getActivity() with no extras and no request code.
     */
    private void openOtherLogin() {
        Intent intent = new Intent(getActivity(), OtherLoginActivity.class);
        getActivity().startActivity(intent);

    }

    @Override
    public void handle(String param) {
        if (!AccountManager.getInstance().isGuest()) {
            ToastUtils.show(getActivity(), "你当前已经登陆");
        } else {
            openOtherLogin();
        }
    }
}
