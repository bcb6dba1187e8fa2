/*
 * Handles a page's request to take over the Android back action. If the hosting activity
 * implements JsCallback, the request is passed to it through onEvent. When intercept is true, the
 * activity receives an InterceptableClient whose shouldIntercept sends the page's data string back
 * to the script under this client's name and returns true. Otherwise the activity receives null.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONObject;
import app.common.util.StringUtils2;

@JsClientName(name = "CLIENT_ANDROID_BACK_INTERCEPT")
public class BackInterceptClient extends BaseJsClient {

    public BackInterceptClient(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(final String result) {

        try {
            // Empty input returns here. Malformed JSON is caught below and only printed, and
            // onEvent is never called.
            if (StringUtils2.isEmpty(result))
                return;
            JSONObject obj = new JSONObject(result);
            // optBoolean gives false for a missing or non-boolean key, so such input takes the
            // null branch.
            final boolean shouldIntercept = obj.optBoolean("intercept");

            final String data = obj.optString("data");

            // An activity that does not implement JsCallback gets nothing, whatever the flag.
            if (getActivity() instanceof JsCallback) {
                final JsCallback callback = (JsCallback) getActivity();
                if (shouldIntercept) {
                    callback.onEvent(new InterceptableClient() {
                        @Override
                        public boolean shouldIntercept() {
                            triggerJs(getClientName(), data);
                            return true;
                        }
                    });
                } else {
                    callback.onEvent(null);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
