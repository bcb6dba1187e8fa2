/*
 * Scans the loaded resource logs for one that matches both ids, then writes the outcome into the
 * page's JSON and sends it back.
 */
package app.jsbridge.handler;

import android.app.Activity;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import app.common.mobile.study.resource.data.ResourceLogRepository;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the page's JSON with "status" 1 when the resource it names ("cataid", "key") is among the recently used ones, else 0.
 */
@JsClientName(name = "CLIENT_RES_SUBSCRIPTION_STATUS")
public class ResSubscriptionStatusExecutor extends BaseJsClient {

    public ResSubscriptionStatusExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            JSONObject params = new JSONObject(json);
            int status = 0;
            // The logs are read once, through getValue, at the moment of the call.
            for (ResourceLog log : ResourceLogRepository.getInstance().loadResourceLogs(activity).getValue()) {
                // Both "key" and "cataid" must match exactly. The loop does not stop at a match,
                // but once status is set to 1 it never goes back to 0.
                if (params.optString("key").equals(log.getKey()) && params.optString("cataid").equals(log.getCataid())) {
                    status = 1;
                }
            }
            params.put("status", status);
            triggerEvent(params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
