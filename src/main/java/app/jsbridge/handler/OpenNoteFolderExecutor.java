/*
 * Registers OpenUrlExecutor's behavior under another name. A valid URL opens in a new viewer
 * screen.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the page of a note folder in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_OPEN_NOTE_FOLDER")
public class OpenNoteFolderExecutor extends OpenUrlExecutor {
    public OpenNoteFolderExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
