/*
 * Reuses OpenUrlExecutor unchanged under its own name. Null params or an empty URL do nothing;
 * otherwise a new viewer screen starts.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the page of the people a user follows in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_OPEN_ABOUTUSER_FOCUS")
public class OpenAboutUserFocusExecutor extends OpenUrlExecutor {
    public OpenAboutUserFocusExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
