/*
 * Marked deprecated. It binds the CLIENT_OUTPUT_CHAPTER bridge name to an empty handler, so a
 * page's call has no effect.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

@Deprecated
@JsClientName(name = "CLIENT_OUTPUT_CHAPTER")
public class OutputChapterExecutor extends BaseJsClient {
    public OutputChapterExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String param) {
    }
}
