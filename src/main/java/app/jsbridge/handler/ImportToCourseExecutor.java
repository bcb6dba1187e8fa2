/*
 * Reuses OpenUrlExecutor under another protocol name. Because handle is not overridden, a call
 * with a URL always opens a new viewer screen.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the page that imports a resource into a course in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_IMPORT_TO_COURSE")
public class ImportToCourseExecutor extends OpenUrlExecutor {
    public ImportToCourseExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
