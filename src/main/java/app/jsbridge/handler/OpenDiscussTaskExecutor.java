/*
 * Reuses OpenUrlExecutor's behavior under this protocol name. A valid URL opens in a new viewer
 * screen.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the page of a discussion task in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_OPEN_DISCUSS_TASK")
public class OpenDiscussTaskExecutor extends OpenUrlExecutor {
    public OpenDiscussTaskExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
