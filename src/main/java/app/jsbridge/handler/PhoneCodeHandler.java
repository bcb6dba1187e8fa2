/*
 * Lets the page pick an international dialling code. handle opens NationalCodeActivity for a
 * result. onActivityResult reads the returned NationalCode, builds a JSON object with country
 * name, phone code and pinyin, and sends it to the page as an event. The country name follows the
 * device locale language and is URL-encoded as UTF-8.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.study.account.NationalCode;
import com.elnoren.mobile.study.account.NationalCodeActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import java.net.URLEncoder;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_INTERNATIONAL_PHONE")
public class PhoneCodeHandler extends BaseJsClient {

    public static final int REQUEST_PHONE_CODE = 43680;//电话国际区域码

    public PhoneCodeHandler(Activity host, WebClient webClient) {
        super(host, webClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes or a cancelled picker leave the page without an answer.
        if (requestCode == REQUEST_PHONE_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                // The picker returns the chosen entry as a parcelable under the key nationalCode.
                NationalCode nationalCode = bundle.getParcelable("nationalCode");
                String countryName;
                if (isChinese(getActivity())) {
                    countryName = nationalCode.getZh();
                } else {
                    countryName = nationalCode.getEn();
                }
                String phoneCode = nationalCode.getCode();
                String countryPinyin = nationalCode.getPinyin();
                // A missing pinyin is sent as an empty string, so the key is always present.
                if (countryPinyin == null) {
                    countryPinyin = "";
                }
                try {
                    JSONObject object = new JSONObject();
                    // URL encoding means the page must decode the name; for example, a space
                    // becomes "+".
                    object.put("countryName ", URLEncoder.encode(countryName, "UTF-8"));
                    object.put("phoneCode", phoneCode);
                    object.put("countryPinyin", countryPinyin);
                    triggerEvent(object.toString());
                } catch (Exception e) {
                    // A JSON or encoding exception is only logged, and no event is sent.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void handle(String jsonParams) {
        // The chosen code comes back through onActivityResult with REQUEST_PHONE_CODE.
        startForResultNoFragment(new Intent(getActivity(), NationalCodeActivity.class), REQUEST_PHONE_CODE);
    }

    private boolean isChinese(Context context) {
        // Any language code ending in "zh" counts as Chinese; for example, locale zh_CN has
        // language "zh" and returns true.
        if (context.getResources().getConfiguration().locale.getLanguage().endsWith("zh"))
            return true;
        else
            return false;
    }
}
