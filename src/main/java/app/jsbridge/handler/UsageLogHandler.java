/*
 * Records a visit to a user's usage page. It reads puid and sex from the JSON and picks one of
 * four title strings: the "my" one when puid matches the signed-in account, otherwise by sex being
 * 0, 1 or another value. It then passes the title and puid to UsageLogger.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import e.g.t.u.c.UsageLogger;
import app.common.util.StringUtils2;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_OPEN_ABOUTUSER_USAGELOG")
public class UsageLogHandler extends BaseJsClient {
    public UsageLogHandler(Activity host, WebClient webClient) {
        super(host, webClient);
    }

    @Override
    public void handle(String jsonParams) {
        if (StringUtils2.isEmpty(jsonParams)) return;
        try {
            JSONObject jsonObj = new JSONObject(jsonParams);
            int puid = jsonObj.optInt("puid");
            int sex = jsonObj.optInt("sex");
            String uid = AccountManager.getInstance().getAccount().getPuid();
            String title;
            // puid is read as an int and compared as text; for example, 12345 becomes "12345", and
            // a missing puid reads as 0, giving "0".
            if (StringUtils2.isEqual(uid, "" + puid)) {
                title = activity.getString(R.string.something_xuexitong_myAction);
            } else if (sex == 0) {
                title = activity.getString(R.string.something_xuexitong_herAction);
            } else if (sex == 1) {
                title = activity.getString(R.string.something_xuexitong_hisAction);
            } else {
                title = activity.getString(R.string.something_xuexitong_taAction);
            }
            UsageLogger.log(activity, title, null, "" + puid);
        } catch (Exception e) {
            // Any exception, from parsing or from reading the account, is printed and skips the
            // log call.
            e.printStackTrace();
        }
    }
}
