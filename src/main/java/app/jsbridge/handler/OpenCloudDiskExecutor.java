package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the cloud disk page in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_OPEN_CLOUD_DISK")
public class OpenCloudDiskExecutor extends OpenUrlExecutor {
    public OpenCloudDiskExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
