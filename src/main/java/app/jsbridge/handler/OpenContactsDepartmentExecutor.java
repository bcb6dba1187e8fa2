/*
 * Reuses OpenUrlExecutor's handle under this protocol name. A non-empty URL opens in a new viewer
 * screen.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the page of a contacts department in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_OPEN_CONTACTSDEPARTMENT")
public class OpenContactsDepartmentExecutor extends OpenUrlExecutor {
    public OpenContactsDepartmentExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
