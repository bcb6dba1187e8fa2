/*
 * Reuses OpenUrlExecutor's handle, which starts a new viewer activity for a non-empty URL.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the page that reports content in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_OPEN_REPORT_PAGE")
public class OpenReportPageExecutor extends OpenUrlExecutor {
    public OpenReportPageExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
