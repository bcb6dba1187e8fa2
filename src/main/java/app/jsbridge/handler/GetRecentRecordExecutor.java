/*
 * Reads the value the repository's resource-log LiveData holds at this moment and wraps its JSON
 * in a list object for the page.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.fanzhou.ui.WebClient;

import app.common.json.JsonParser;
import app.common.mobile.study.resource.data.ResourceLogRepository;
import app.jsbridge.JsClientName;

import java.util.List;

/**
 * Answers the page with the user's records of opened resources ({"list": [...]}).
 */
@JsClientName(name = "CLIENT_GET_RECENT_RECORD")
public class GetRecentRecordExecutor extends BaseJsClient {
    public GetRecentRecordExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        // getValue does not wait for a load; it gives what is set right now, or null if nothing is
        // set yet.
        List<ResourceLog> logs = ResourceLogRepository.getInstance().loadResourceLogs(activity).getValue();
        // The answer is built by concatenation, so the parser's output must itself be a JSON value
        // for the page to parse the whole.
        triggerEvent("{\"list\":" + JsonParser.getInstance().toJson(logs) + "}");
    }
}
