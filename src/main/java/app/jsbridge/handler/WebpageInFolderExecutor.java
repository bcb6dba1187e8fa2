/*
 * Hands the page's JSON to ResourceOperator.subscribe, shows the web client's loading state when
 * the operation starts, and on the result hides it and answers with a "status" field.
 */
package app.jsbridge.handler;

import android.app.Activity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import com.fanzhou.loader.Result;
import app.resource.ResourceOperator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the web page that the page sends in the user's resources and answers its JSON with "status" 1 or 0.
 */
@JsClientName(name = "CLIENT_WEBPAGE_INFOLDER")
public class WebpageInFolderExecutor extends BaseJsClient {

    public WebpageInFolderExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        ResourceOperator.subscribe(activity, json, null, new ResourceOperator.OperationCallback() {
            @Override
            public void onStart(String json, String key) {
                webClient.showLoading();
            }

            @Override
            public void onResult(String json, Result result) {
                // The web client may be gone by the time the result arrives; in that case the
                // loading state is not cleared and no answer is sent.
                if (webClient == null) {
                    return;
                }
                webClient.hideLoading();
                try {
                    JSONObject answer = new JSONObject(json);
                    // Any status other than 1, such as 0 or 2, reaches the page as 0.
                    answer.put("status", result.getStatus() == 1 ? 1 : 0);
                    triggerEvent(answer.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
