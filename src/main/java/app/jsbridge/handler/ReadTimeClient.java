/*
 * Opens the reading time web page when the page asks about the signed-in user. handle parses the
 * JSON and compares its "puid" with the current account's puid as strings. Only on a match does it
 * start the web viewer at the read time URL with the client tool enabled. Parse errors and
 * mismatches do nothing.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.common.util.StringUtils2;
import app.net.ApiUrls;
import app.jsbridge.JsClientName;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_OPEN_ABOUTUSER_READTIME")
public class ReadTimeClient extends BaseJsClient {

    public ReadTimeClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void openReadTimeWebPage(Activity activity) {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("url", ApiUrls.getReadTimeUrl());
        intent.putExtra("useClientTool", 1);
        activity.startActivity(intent);
    }

    @Override
    public void handle(String params) {
        if (StringUtils2.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            int puid = jsonObject.optInt("puid");
            String realname = jsonObject.optString("realname");
            int sex = jsonObject.optInt("sex");

            // puid comes from optInt, so a missing key becomes 0 and is compared as "0"; e.g.
            // 12345 is compared as "12345".
            if (!StringUtils2.isEqual(AccountManager.getInstance().getAccount().getPuid(), puid + "")) {
                //非自己
                return;
            }
            openReadTimeWebPage(activity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
