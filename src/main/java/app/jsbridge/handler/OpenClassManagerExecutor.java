/*
 * Reuses OpenUrlExecutor under another name. A call with a URL starts a new viewer activity
 * carrying the params.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the page that manages a class in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_OPEN_CLASSMANAGER")
public class OpenClassManagerExecutor extends OpenUrlExecutor {
    public OpenClassManagerExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
