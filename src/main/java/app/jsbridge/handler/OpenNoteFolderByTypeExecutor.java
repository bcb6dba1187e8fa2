/*
 * Reuses the URL opener under this protocol name. A call with a non-empty URL starts a new viewer
 * activity.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the page of the note folder of one type in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_OPEN_NOTE_FOLDER_BYTYPE")
public class OpenNoteFolderByTypeExecutor extends OpenUrlExecutor {
    public OpenNoteFolderByTypeExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
