/*
 * A single callback, given the WebView that scrolled.
 */
package app.study.main.web.page.listener;

import android.webkit.WebView;

/**
 * Told when the page of a web screen scrolls.
 */
public interface WebLoadListener {
    void onScroll(WebView view);
}
