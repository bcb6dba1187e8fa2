/*
 * Reuses the inherited handle from OpenUrlExecutor, which always opens a new viewer screen for a
 * non-empty URL.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Opens the page of a book's details in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 */
@JsClientName(name = "CLIENT_OPEN_BOOK_DETAIL")
public class OpenBookDetailExecutor extends OpenUrlExecutor {
    public OpenBookDetailExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
