/*
 * Another name for OpenUrlExecutor. A URL from the page opens in a new viewer screen.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the page of the log list in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_OPEN_LOG_LIST")
public class OpenLogListExecutor extends OpenUrlExecutor {
    public OpenLogListExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
