/*
 * Answers the page's payment check by posting event "1" under the name CLIENT_CAN_PAY. It does so
 * only when AppConfig.paymentEnabled is true and a web client exists; otherwise it sends no reply.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.base.AppConfig;

@JsClientName(name = "CLIENT_CAN_PAY")
public class CanPayClient extends BaseJsClient {

    public CanPayClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
        clientName = "CLIENT_CAN_PAY";
    }

    @Override
    public void handle(String data) {
        if (AppConfig.paymentEnabled && webClient != null) {
            webClient.postEvent(clientName, "1");
        }
    }
}
