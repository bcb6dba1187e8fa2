/*
 * Logs the current account out when the page asks, and returns to the main tab screen whenever the
 * account changes. The listener is registered once in the constructor and bound to the activity's
 * lifecycle. handle itself only calls logout.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import account.callback.AccountChangeListener;
import app.jsbridge.JsClientName;
import common.log.Logger;

/**
 * 登出
 */
@JsClientName(name = "CLIENT_LOGOUT")
public class LogoutHandler extends BaseJsClient {

    public LogoutHandler(Activity context, WebClient webClient) {
        super(context, webClient);
        // The cast requires the activity to implement LifecycleOwner; otherwise construction
        // throws ClassCastException.
        AccountManager.getInstance().registerListener((LifecycleOwner) context, new AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                Intent intent = new Intent(getActivity(), MainTabActivity.class);
                intent.putExtra("switchToMineTab", true);
                // CLEAR_TOP with SINGLE_TOP removes the activities above an existing
                // MainTabActivity and delivers the intent to that instance instead of creating a
                // new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void handle(String params) {
        Logger.info("logout: " + 9);
        AccountManager.getInstance().logout();
    }

}
