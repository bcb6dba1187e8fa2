/*
 * Opens or closes the screen-cast websocket for the page. socketControl 0 disconnects, and when
 * ClassCastScreenManager's status is 0 it also stops the sender for the current account's puid,
 * then returns. Any other request, including one with another socketControl value, connects to the
 * non-empty "teaUid". Empty input does nothing, and errors are logged.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.study.screencast.ClassCastScreenManager;
import com.fanzhou.ui.WebClient;

import app.mobile.screencast.core.socket.ScreenCastSender;
import app.mobile.screencast.core.socket.WebSocketManager;
import com.elnoren.study.account.AccountManager;
import app.jsbridge.JsClientName;

import org.json.JSONObject;
import app.common.util.StringUtils2;

@JsClientName(name = "CLIENT_OPEN_WEBSOCKET")
public class WebSocketOpenClient extends BaseJsClient {

    public WebSocketOpenClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        if (StringUtils2.isEmpty(json))
            return;
        try {
            JSONObject jObj = new JSONObject(json);
            if (jObj.has("socketControl")) {
                int socketControl = jObj.optInt("socketControl");
                if (socketControl == 0) {
                    WebSocketManager.getInstance().disconnect();
                    if (ClassCastScreenManager.getInstance().getStatus() == 0) {
                        String puid = AccountManager.getInstance().getAccount().getPuid();
                        ScreenCastSender.getInstance().stop(puid);
                    }
                    return;
                }
            }

            String teaId = jObj.optString("teaUid");
            // A missing or empty teaUid leaves the connection untouched.
            if (!StringUtils2.isEmpty(teaId)) {
                WebSocketManager.getInstance().connect(teaId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
