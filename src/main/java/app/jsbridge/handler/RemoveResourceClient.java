/*
 * Unsubscribes the resource described by the page's data through ResourceOperator and reports the
 * outcome back to the page. onStart shows a loading indicator keyed by cataid. onResult hides it
 * and reads key and cataid from the JSON string passed as errorMessage. On status 1 it updates the
 * subscription record and sends status 1; any other status sends status 0.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.loader.Result;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.resource.ResourceOperator;
import app.client.mobile.common.subscription.SubscriptionChecker;
import app.common.util.StringUtils2;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_REMOVE_RES")
public class RemoveResourceClient extends BaseJsClient {

    public RemoveResourceClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        if (StringUtils2.isBlank(data)) return;
        ResourceOperator.unsubscribe(getActivity(), data, new ResourceOperator.OperationCallback() {
            @Override
            public void onResult(String errorMessage, Result result) {
                // Results that arrive after the activity is gone or finishing are dropped, and the
                // page then gets no event.
                if (webClient != null && getActivity() != null && !getActivity().isFinishing()) {
                    webClient.hideLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(errorMessage);
                        String cataid = jsonObject.optString("cataid");
                        String key = jsonObject.optString("key");
                        if (result.getStatus() == 1) {
                            //删除成功
                            SubscriptionChecker.keep(getActivity(), errorMessage, false);
                            // For key "k1" and cataid "c2", this sends {"key":"k1", "cataid":"c2",
                            // "status":1}.
                            triggerEvent(String.format("{\"key\":\"%s\", \"cataid\":\"%s\", \"status\":%d}", key, cataid, 1));
                        } else {
                            triggerEvent(String.format("{\"key\":\"%s\", \"cataid\":\"%s\", \"status\":%d}", key, cataid, 0));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStart(String jsonObject, String cataid) {
                webClient.showLoading(cataid, false);
            }
        });
    }
}
