/*
 * Builds a ResourceLog from the page's keys, toggles its stored state through the repository,
 * reports the change only when the toggle took effect, and sends the request back with "status"
 * added.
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
 * Pins ("top" 1) or unpins ("top" 0) the recent record with the page's "cataid" and "key", and answers the page's JSON with "status" 1, or 0 when no such record is kept.
 */
@JsClientName(name = "CLIENT_TOP_RECENT_RECORD")
public class TopRecentRecordExecutor extends BaseJsClient {

    public TopRecentRecordExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            JSONObject params = new JSONObject(json);
            ResourceLog log = new ResourceLog();
            log.setCataid(params.optString("cataid"));
            log.setKey(params.optString("key"));
            // With no "top" the request counts as a pin, since the default is 1.
            int top = params.optInt("top", 1);
            boolean done = ResourceLogRepository.getInstance().toggleResourceState(activity, log, top).getValue();
            // The report is sent only after a successful toggle, so it never names a record the
            // repository did not change.
            if (done) {
                ResourceLogRepository.getInstance().reportResource(log, top);
            }
            // The whole request goes back with "status" added, so the page also sees its own
            // cataid, key and top.
            params.put("status", done ? 1 : 0);
            triggerEvent(params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
