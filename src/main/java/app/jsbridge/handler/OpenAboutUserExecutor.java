/*
 * Opens the user information screen for the puid a page sends. Blank input is ignored, and any
 * parse error is logged and swallowed.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.common.util.StringUtils2;

import org.json.JSONObject;

/**
 * 打开与TA相关
 */
@JsClientName(name = "CLIENT_OPEN_ABOUTUSER")
public class OpenAboutUserExecutor extends BaseJsClient {
    public OpenAboutUserExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /*
    打开与TA相关
    格式
    {
    "puid": ...,
    "realname": ...,
    "sex": ...
    }
 */
    @Override
    public void handle(String param) {
        if (StringUtils2.isBlank(param)) return;
        try {
            JSONObject jsonObject = new JSONObject(param);
            int puid = jsonObject.optInt("puid");
            String name = jsonObject.optString("realname");
            int sex = jsonObject.optInt("sex");
            // Concatenating with "" turns the int into the string the start method takes; for
            // example, 1234 becomes "1234". A missing or non-numeric puid becomes "0".
            LoginInfoActivity.start(activity, null, puid + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
