/*
 * Inherits all behavior from OpenUrlExecutor and differs only in the protocol name. A valid URL
 * opens in a new viewer screen.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the page of the activity repository in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_OPEN_ACTIVE_REPOSITORY")
public class OpenActiveRepositoryExecutor extends OpenUrlExecutor {
    public OpenActiveRepositoryExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
