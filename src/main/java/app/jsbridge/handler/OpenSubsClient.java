package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.subscription.ui.SubsFragment;
import app.common.util.StringUtils2;

import org.json.JSONObject;

/**
 * Handler that opens a subscription page: the user's own resources when the ids match the
 * signed-in account, otherwise that account's page.
 */
@JsClientName(name = "CLIENT_OPEN_SUBS")
public class OpenSubsClient extends BaseJsClient {

    public OpenSubsClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        // Blank params do nothing; malformed JSON is caught and only logged.
        try {
            if (!StringUtils2.isBlank(params)) {
                JSONObject object = new JSONObject(params);
                String uid = object.optString("uid");
                String puid = object.optString("puid");
                String uname = object.optString("uname");
                openSubs(uid, puid, uname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 作用：打开订阅号
     */
    private void openSubs(String uid, String puid, String uname) {
        // A match on either uid or puid counts as the user's own.
        boolean isMineSubs = StringUtils2.isEqual(uid, AccountManager.getInstance().getAccount().getUid()) ||
                StringUtils2.isEqual(puid, AccountManager.getInstance().getAccount().getPuid());
        if (isMineSubs) {
            Intent intent = new Intent(activity, ResourceActivity.class);
            Bundle args = new Bundle();
            args.putBoolean("isShowBackBtn", true);
            intent.putExtra("args", args);
            activity.startActivity(intent);
        } else {
            Intent module = new Intent(activity, FragmentContainerActivity.class);
            module.putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, SubsFragment.class.getName());
            Bundle args = new Bundle();

            // uid is preferred; puid is passed only when uid is blank, so the page receives
            // exactly one of them.
            if (!StringUtils2.isBlank(uid)) {
                args.putString("uid", uid);
            } else {
                args.putString("puid", puid);
            }

            args.putString("name", uname);
            module.putExtras(args);
            activity.startActivity(module);
        }
    }
}
