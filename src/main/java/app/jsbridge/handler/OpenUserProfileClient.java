/*
 * Opens the profile of the user whose "puid" the page sends, defaulting to 0 when it is missing.
 * The title is empty for the signed-in user's own profile; otherwise "sex" 0 gives 她, 1 gives 他
 * and any other value gives ta. Parse or lookup errors are logged and nothing opens.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.mobile.main.resource.user.UserProfileNavigator;
import app.common.util.StringUtils2;

import org.json.JSONObject;

/**
 * 进入用户资料界面
 */
@JsClientName(name = "CLIENT_OPEN_ABOUTUSER_SUBRES")
public class OpenUserProfileClient extends BaseJsClient {

    public OpenUserProfileClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String urlPath) {
        if (StringUtils2.isEmpty(urlPath)) {
            return;
        }

        try {
            JSONObject jObj = new JSONObject(urlPath);
            int puid = jObj.optInt("puid");
            int sex = jObj.optInt("sex");

            String title = "";
            // puid is compared as a decimal string against the account's puid.
            if (!StringUtils2.isEqual(AccountManager.getInstance().getAccount().getPuid(), puid + "")) {
                if (sex == 0) {
                    title = "她";
                } else if (sex == 1) {
                    title = "他";
                } else {
                    title = "ta";
                }
            }
            UserProfileNavigator.open(activity, null, puid + "", title, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
