/*
 * Sends a phone code request through the sign-in service and returns the service's message to the
 * page as {"message":...}.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import org.json.JSONObject;

import passport.SignInService;

/**
 * Asks the sign-in service for a new verification code for the phone the page sends, and
 * answers the page the service's message.
 */
@JsClientName(name = "CLIENT_CHANGE_CODE")
public class ChangeCodeExecutor extends BaseJsClient {
    public ChangeCodeExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            JSONObject params = new JSONObject(json);
            String phone = params.optString("phone");
            // Without a phone there is no request and no answer to the page.
            if (phone.isEmpty()) {
                return;
            }
            JSONObject result = new JSONObject();
            // The national code defaults to "86" when the page omits it; the service is called
            // directly inside handle, so handle waits for its result.
            result.put("message", SignInService.sendPhoneCode(phone, params.optString("nationalCode", "86")));
            triggerEvent(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
