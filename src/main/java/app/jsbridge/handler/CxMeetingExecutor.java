/*
 * Binds the CLIENT_CXMEETING bridge name to a handler whose body is empty, so a page's call
 * returns without any action.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

@JsClientName(name = "CLIENT_CXMEETING")
public class CxMeetingExecutor extends BaseJsClient {
    public CxMeetingExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String param) {
    }
}
