/*
 * Ignores the page's JSON and answers at once with a fixed reply.
 */
package app.jsbridge.handler;

import android.app.Activity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Red packets can't be paid in this app: the page is answered that nothing was paid.
 */
@JsClientName(name = "CLIENT_SEND_REDPACKET")
public class SendRedPacketExecutor extends BaseJsClient {

    public SendRedPacketExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        // status and paid are 0 on every call, so the page never sees a payment go through.
        triggerEvent("{\"status\":0,\"paid\":0}");
    }
}
