/*
 * A bridge observer that moves its web view back one history entry; the params are ignored.
 */
package app.core.mobile.study.home.mainpage.web;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import app.jsbridge.handler.NotificationObserver;

/**
 * CLIENT_WEB_BACK from a feed card: goes back a page in the card, if it can.
 */
public class WebNavPlugin implements NotificationObserver {
    private final Fragment fragment;
    private final WebView webView;

    public WebNavPlugin(Fragment fragment, WebView webView) {
        this.fragment = fragment;
        this.webView = webView;
    }

    @Override
    public boolean matches(String name) {
        return "CLIENT_WEB_BACK".equals(name);
    }

    @Override
    public void onNotification(String params) {
        // Nothing happens at the start of the history or once the fragment is detached, so the
        // notification cannot navigate out of the card.
        if (fragment.isAdded() && webView.canGoBack()) {
            webView.goBack();
        }
    }
}
