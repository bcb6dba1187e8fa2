/*
 * Forwards a message from the page to the rest of the app through the default EventBus, as a
 * ForceOprationMsgEvent with code 1.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.ForceOprationMsgEvent;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示消息
 */
@JsClientName(name = "CLIENT_SHOW_MESSAGE")
public class ShowMessageHandler extends BaseJsClient{

    public ShowMessageHandler(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        // Defaults to empty, so the event still carries a message when parsing fails.
        String message = "";
        try {
            JSONObject o = new JSONObject(params);
            message = o.optString("message");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } finally {
            ForceOprationMsgEvent event = new ForceOprationMsgEvent(1, message);
            EventBus.getDefault().post(event);
        }
    }

}
