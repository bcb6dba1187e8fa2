/*
 * Parses the page's JSON into a Resource and records it through ResourceOpener.addRecent. It then
 * sends the page's JSON back with the outcome added.
 */
package app.jsbridge.handler;

import android.app.Activity;
import com.elnoren.mobile.resource.Resource;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import app.net.resource.ResourceOpener;
import app.net.resource.ResourceParser;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the resource that the page sends among the recently used ones and answers its JSON with "status" 1.
 */
@JsClientName(name = "CLIENT_SYNC_RECENT_USE")
public class SyncRecentUseExecutor extends BaseJsClient {

    public SyncRecentUseExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            Resource resource = ResourceParser.parse(new JSONObject(json));
            // JSON that the parser cannot turn into a Resource gets no answer.
            if (resource != null) {
                // A second parse builds the answer from the page's own fields, so it carries all
                // of them plus "status".
                JSONObject result = new JSONObject(json);
                // "status" holds whatever addRecent returns.
                result.put("status", ResourceOpener.addRecent(activity, resource));
                triggerEvent(result.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
