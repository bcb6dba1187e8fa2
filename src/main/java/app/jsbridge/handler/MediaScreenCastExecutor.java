/*
 * Another name for OpenUrlExecutor. The inherited handle starts a new viewer activity when the
 * params carry a URL.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the page that casts the media to a screen in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_MEDIA_SCREEN_CAST")
public class MediaScreenCastExecutor extends OpenUrlExecutor {
    public MediaScreenCastExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
