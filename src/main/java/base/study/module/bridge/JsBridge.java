/*
 * Receives calls from page script and re-posts each as a task on the handler given to bind, where
 * the matching LivePlayCallback method runs. The page's call returns at once, so nothing a
 * callback returns ever reaches the script.
 */
package base.study.module.bridge;

import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 * The "bridge" object of the live class's pages: each call is handed to the screen's
 * {@link LivePlayCallback} on the screen's handler, as pages call from their own thread.
 */
public class JsBridge {
    private LivePlayCallback callback;
    private Handler handler;

    /**
     * Until this is called with both values set, post drops every bridge call without a trace.
     */
    public void bind(LivePlayCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    private void post(Runnable call) {
        if (callback != null && handler != null) {
            handler.post(call);
        }
    }

    @JavascriptInterface
    public void openUrl(String url) {
        post(() -> callback.onUrlIntercepted(url));
    }

    @JavascriptInterface
    public void loading(boolean isLoading) {
        post(() -> callback.onLoadingChanged(isLoading));
    }

    @JavascriptInterface
    public void pushMessage(String msg) {
        post(() -> callback.pushMessageToWeb(msg));
    }

    @JavascriptInterface
    public void viewShowStatus(String status) {
        // Only the exact text "1" shows the window; any other value, null included, hides it.
        post(() -> callback.notifyViewShowStatus("1".equals(status)));
    }

    @JavascriptInterface
    public void micState(String state) {
        post(() -> callback.onMicStateChanged(Integer.parseInt(state)));
    }

    @JavascriptInterface
    public void micIdle() {
        post(() -> callback.onMicIdle());
    }

    @JavascriptInterface
    public void chatRoomInfo(String json) {
        post(() -> callback.onChatRoomInfo(json));
    }
}
