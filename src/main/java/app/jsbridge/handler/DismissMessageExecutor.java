/*
 * Dismisses the viewer fragment's message dialog when one exists and is showing.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Takes away the message dialog that the page showed, if it still shows.
 */
@JsClientName(name = "CLIENT_DISMISS_MESSAGE")
public class DismissMessageExecutor extends BaseJsClient {
    public DismissMessageExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        // The checks run in order, so a missing fragment, a missing dialog or an already hidden
        // dialog each make this call do nothing.
        if (getViewerFragment() != null && getViewerFragment().messageDialog != null
                && getViewerFragment().messageDialog.isShowing()) {
            getViewerFragment().messageDialog.dismiss();
        }
    }
}
