package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the page that punches the clock over Wi-Fi in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_OPEN_WIFIPUNCHCLOCK")
public class OpenWifiPunchClockExecutor extends OpenUrlExecutor {
    public OpenWifiPunchClockExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
