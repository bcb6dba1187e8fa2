/*
 * Finishes the hosting activity whatever JSON the page sends, and sends no answer back.
 */
package app.jsbridge.handler;

import android.app.Activity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Leaves the web screen, as a swipe back out of it does.
 */
@JsClientName(name = "CLIENT_SWIPE_EXIT")
public class SwipeExitExecutor extends BaseJsClient {

    public SwipeExitExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        activity.finish();
    }
}
