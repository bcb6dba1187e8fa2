/*
 * Registers the parent's rich editor opening under another protocol name; only the annotation and
 * a pass-through constructor are added.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * The common name of the rich editor; it opens the editor as CLIENT_RICHEIDTOR_CREATE does.
 */
@JsClientName(name = "CLIENT_COMMON_RICHEDITOR")
public class CommonRichEditorExecutor extends RichEditorCreateHandler {
    public CommonRichEditorExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
