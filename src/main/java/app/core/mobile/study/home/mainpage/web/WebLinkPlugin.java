/*
 * A bridge observer that reads a title and a url from the notification's JSON and opens them
 * through WebLauncher; malformed JSON is only logged.
 */
package app.core.mobile.study.home.mainpage.web;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.mobile.study.browser.WebLauncher;
import app.jsbridge.handler.NotificationObserver;

/**
 * CLIENT_OPEN_URL from a feed card: opens {"title", "url"} in the web screen.
 */
public class WebLinkPlugin implements NotificationObserver {
    private final Fragment fragment;
    private final WebView webView;

    public WebLinkPlugin(Fragment fragment, WebView webView) {
        this.fragment = fragment;
        this.webView = webView;
    }

    @Override
    public boolean matches(String name) {
        return "CLIENT_OPEN_URL".equals(name);
    }

    @Override
    public void onNotification(String params) {
        // WebLauncher needs the fragment's context, so nothing is opened once the fragment is
        // detached.
        if (!fragment.isAdded()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            // Without a "url" key, the card's own current page is opened.
            WebLauncher.open(fragment, json.optString("title"), json.optString("url", webView.getUrl()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
