/*
 * Passes the raw string from the page to the shared function config helper as an operation log
 * entry for the current activity. Any exception thrown while logging is printed and swallowed, so
 * the call from the page never fails.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.core.net.live.FunConfigHelper;
import app.jsbridge.JsClientName;

/**
 * 跟踪某个功能
 */
@JsClientName(name = "CLIENT_ICLASS_OPT_LOG")
public class OptLogClient extends BaseJsClient {

    public OptLogClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void logOptEvent(String data) {
        try {
            FunConfigHelper.getInstance().logOpt(activity, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void handle(String params) {
        // No empty check here; every payload is forwarded as it is.
        logOptEvent(params);
    }
}
