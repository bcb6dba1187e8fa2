/*
 * Reuses OpenUrlExecutor under its own protocol name. Any call with a URL starts a new viewer
 * activity.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the page of a live class with the app's controls in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_OPEN_LIVE_NATIVEUI")
public class OpenLiveNativeUiExecutor extends OpenUrlExecutor {
    public OpenLiveNativeUiExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
