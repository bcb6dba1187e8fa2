/*
 * Registers the inherited URL opener under this protocol name. The new viewer screen receives the
 * page's params object whole.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the page of the people who follow a user in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_OPEN_ABOUTUSER_FOCUSON")
public class OpenAboutUserFocusOnExecutor extends OpenUrlExecutor {
    public OpenAboutUserFocusOnExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
