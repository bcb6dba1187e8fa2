/*
 * Inherits OpenUrlExecutor's handle, which opens a new viewer screen for a non-empty URL.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the page of a live class in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_OPEN_LIVE")
public class OpenLiveExecutor extends OpenUrlExecutor {
    public OpenLiveExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
