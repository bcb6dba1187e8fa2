/*
 * Posts a SyncEvent on the default EventBus for the notice list's subscribers to act on, and never
 * reads the page's JSON.
 */
package app.jsbridge.handler;

import android.app.Activity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import app.main.mobile.notice.event.SyncEvent;
import org.greenrobot.eventbus.EventBus;

/**
 * Tells the notice list to show the stored notices again.
 */
@JsClientName(name = "CLIENT_UPDATE_NOTICE_LIST")
public class UpdateNoticeListExecutor extends BaseJsClient {

    public UpdateNoticeListExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        // The event goes to every subscriber registered on the default bus at that moment; if none
        // is registered, it is dropped.
        EventBus.getDefault().post(new SyncEvent(2, getClientName(), false));
    }
}
