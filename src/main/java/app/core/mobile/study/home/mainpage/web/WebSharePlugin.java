/*
 * A bridge observer that builds a plain-text ACTION_SEND from the notification's JSON and opens
 * the system share chooser; malformed JSON is only logged.
 */
package app.core.mobile.study.home.mainpage.web;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import app.jsbridge.handler.NotificationObserver;

/**
 * CLIENT_SHARE from a feed card: shares {"title", "url"} (the card's own page by default).
 */
public class WebSharePlugin implements NotificationObserver {
    private final Activity activity;
    private final WebView webView;

    public WebSharePlugin(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public boolean matches(String name) {
        return "CLIENT_SHARE".equals(name);
    }

    @Override
    public void onNotification(String params) {
        try {
            JSONObject json = new JSONObject(params);
            // The title serves as both the share subject and the chooser heading. Without a "url"
            // key, the shared text is the web view's current URL.
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, json.optString("title"))
                    .putExtra(Intent.EXTRA_TEXT, json.optString("url", webView.getUrl()));
            // createChooser makes the system ask every time, even when the user has set a default
            // share app.
            activity.startActivity(Intent.createChooser(send, json.optString("title")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
