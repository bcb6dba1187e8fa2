/*
 * An alias of OpenUrlExecutor. A call carrying a URL starts a new viewer activity.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the page of a user's group list in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_OPEN_GROUPLIST")
public class OpenGroupListExecutor extends OpenUrlExecutor {
    public OpenGroupListExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
