/*
 * Answers a page's question about whether an app is subscribed. handle passes the JSON parameter
 * to updateStatus, which uses the app id or, when that is empty, the app URL, and asks
 * isSubscribed. isSubscribed walks the account ids known to the app list provider and stops at the
 * first one whose checker reports a subscription. The page gets its own JSON back with a status
 * field added. Empty or unparsable input, or input with neither key, ends the call without any
 * reply.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.client.mobile.common.subscription.SubscriptionChecker;
import app.client.mobile.user.store.AppListProvider;
import app.common.util.StringUtils2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_APP_SUBSCRIPTION_STATUS")
public class AppSubscriptionStatusExecutor extends BaseJsClient {
    public AppSubscriptionStatusExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Returns false when the account list is null or empty. Each account id gets its own checker,
     * but the uid and fid passed to it come in both branches from the account the account manager
     * currently holds. The flag is overwritten on every pass, so the break is what keeps the first
     * true.
     */
    public boolean isSubscribed(String publicId, boolean isOrgAppId) {
        boolean subscribed = false;
        List<String> accountList = AppListProvider.getInstance(activity).getAccountIds();
        if (accountList != null && !accountList.isEmpty()) {
            for (String accountId : accountList) {
                SubscriptionChecker subscriptionChecker = SubscriptionChecker.getInstance(getActivity(), accountId);
                if (isOrgAppId) {
                    subscribed = subscriptionChecker.isAppIdSubscribed(publicId, AccountManager.getInstance().getAccount().getUid(), AccountManager.getInstance().getAccount().getFid());
                } else {
                    subscribed = subscriptionChecker.isAppUrlSubscribed(publicId, AccountManager.getInstance().getAccount().getUid(),
                            AccountManager.getInstance().getAccount().getFid());
                }
                if (subscribed) {
                    break;
                }
            }
        }
        return subscribed;
    }

    @Override
    public void handle(String param) {
        updateStatus(param);
    }

    public void updateStatus(String param) {
        if (StringUtils2.isEmpty(param)) return;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(param);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // optString yields "" for a missing key, so both keys are tested with isEmpty. When both
        // keys are present, appid wins.
        String appId = jsonObject.optString("appid");
        boolean isSuscribered;
        if (StringUtils2.isEmpty(appId)) {
            String appUrl = jsonObject.optString("appurl");
            if (StringUtils2.isEmpty(appUrl)) {
                return;
            }
            isSuscribered = isSubscribed(appUrl, false); // 没有appid时按appurl查询
        } else {
            isSuscribered = isSubscribed(appId, true);
        }
        try {
            // The reply reuses the incoming object. For example, {"appid":"a1"} with a match comes
            // back as {"appid":"a1","status":1}.
            jsonObject.put("status", isSuscribered ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        triggerJs(getClientName(), jsonObject.toString());

    }
}
