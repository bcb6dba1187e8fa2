/*
 * Returns a contact chosen in the web page to the screen that started this activity. handle
 * accepts only single-selection messages (type 1) and converts their "data" object into a
 * ContactPersonInfo. It puts that object into a bundle under "personal", places the bundle in the
 * result intent's "data" extra, sets RESULT_OK and finishes the activity. Any other type, a
 * missing data object or a parse error leaves the activity open with no result set.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.ui.WebClient;

import app.common.json.JsonParser;
import app.common.util.StringUtils2;
import app.jsbridge.JsClientName;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_POST_DATAINFO")
public class ContactPickClient extends BaseJsClient {

    public ContactPickClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        if (StringUtils2.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // optInt yields 0 when "type" is missing, so such messages are ignored like any other
            // non-single choice.
            int type = jsonObject.optInt("type");//选择方式，1为单选
            if (type != 1) {
                return;
            }
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                return;
            }
            // Re-serialized so the shared JSON parser can map it onto the contact class.
            String dataJson = data.toString();
            ContactPersonInfo contactsPerson = JsonParser.getInstance().fromJson(dataJson, ContactPersonInfo.class);
            if (contactsPerson == null) {
                return;
            }

            Intent r = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("personal", contactsPerson);
            r.putExtra("data", bundle);
            // The result is set before finish so the calling screen receives it.
            activity.setResult(Activity.RESULT_OK, r);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
