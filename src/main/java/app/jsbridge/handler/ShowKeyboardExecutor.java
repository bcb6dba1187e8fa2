/*
 * Gives the page's WebView focus and asks the input method manager to show the keyboard for it;
 * the page's JSON is not read.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Shows the soft keyboard over the page.
 */
@JsClientName(name = "CLIENT_SHOW_KEYBOARD")
public class ShowKeyboardExecutor extends BaseJsClient {

    public ShowKeyboardExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus comes first because showSoftInput acts only on the view that has focus.
        webClient.getWebView().requestFocus();
        // SHOW_IMPLICIT is a request that the system may ignore.
        imm.showSoftInput(webClient.getWebView(), InputMethodManager.SHOW_IMPLICIT);
    }
}
