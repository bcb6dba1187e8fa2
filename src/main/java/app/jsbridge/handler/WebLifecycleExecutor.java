/*
 * Registration is one-way: handle sets a flag, and after that the screen's onShow and onHide
 * callbacks each send the page a "state" event.
 */
package app.jsbridge.handler;

import android.app.Activity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Tells the page, once it asked, when the web screen shows ("state" "show") and hides ("hide").
 */
@JsClientName(name = "CLIENT_WEB_LIFECYCLE")
public class WebLifecycleExecutor extends BaseJsClient {
    /** Whether the page asked to hear of the screen's showing and hiding. */
    public boolean registered;

    public WebLifecycleExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        // Nothing here clears the flag, so once a page registers, every later show and hide is
        // reported.
        registered = true;
    }

    @Override
    public void onShow() {
        if (registered) {
            triggerEvent("{\"state\":\"show\"}");
        }
    }

    @Override
    public void onHide() {
        if (registered) {
            triggerEvent("{\"state\":\"hide\"}");
        }
    }
}
