package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the notice editor to send an affair; the page's JSON is handed on as "data".
 */
@JsClientName(name = "CLIENT_SEND_AFFAIR")
public class SendAffairExecutor extends BaseJsClient {

    public SendAffairExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        Intent intent = new Intent(activity, CreateNoticeEditorActivity.class);
        intent.putExtra("data", json);
        activity.startActivity(intent);
    }
}
