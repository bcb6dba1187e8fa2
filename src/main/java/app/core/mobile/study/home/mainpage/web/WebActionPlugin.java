/*
 * A bridge observer that answers a single notification name by reloading its web view; the params
 * are ignored.
 */
package app.core.mobile.study.home.mainpage.web;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import app.jsbridge.handler.NotificationObserver;

/**
 * CLIENT_REFRESH_STATUS from a feed card: reloads the card.
 */
public class WebActionPlugin implements NotificationObserver {
    private final Activity activity;
    private final Fragment fragment;
    private final WebView webView;

    public WebActionPlugin(Activity activity, Fragment fragment, WebView webView) {
        this.activity = activity;
        this.fragment = fragment;
        this.webView = webView;
    }

    @Override
    public boolean matches(String name) {
        return "CLIENT_REFRESH_STATUS".equals(name);
    }

    @Override
    public void onNotification(String params) {
        // A finishing activity or a detached fragment skips the reload, so a late notification
        // does nothing to a card that has already left the screen.
        if (!activity.isFinishing() && fragment.isAdded()) {
            webView.reload();
        }
    }
}
