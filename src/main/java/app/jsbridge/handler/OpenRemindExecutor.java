/*
 * An alias of OpenUrlExecutor. A URL from the page opens in a new viewer screen.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the page of the user's reminders in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_OPEN_REMIND")
public class OpenRemindExecutor extends OpenUrlExecutor {
    public OpenRemindExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
