/*
 * Registers OpenUrlExecutor's behavior under a second protocol name. A JSON argument with a URL
 * opens it in a new viewer screen.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the page of a user's collections in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_OPEN_ABOUTUSER_COLLECTION")
public class OpenAboutUserCollectionExecutor extends OpenUrlExecutor {
    public OpenAboutUserCollectionExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
