package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import core.editor.RichEditEvent;
import app.jsbridge.JsClientName;

import org.greenrobot.eventbus.EventBus;

/**
 * 作用：长按编辑回调给高级富文本编辑
 */
@JsClientName(name = "CLIENT_RICHEIDTOR_EDIT_MENU")
public class RichEditMenuClient extends BaseJsClient {

    /**
     * Forwards the raw params unchanged, on the default EventBus, to whatever rich-text editor is
     * subscribed.
     */
    public RichEditMenuClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        EventBus.getDefault().post(new RichEditEvent(activity, params));
    }
}
