/*
 * A bridge observer that parses the notification's JSON for a url and hands it to whatever app
 * handles ACTION_VIEW for it. Malformed JSON, and a url that no installed app can open, are both
 * caught and only logged.
 */
package app.core.mobile.study.home.mainpage.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import app.jsbridge.handler.NotificationObserver;

/**
 * CLIENT_DOWNLOAD_FILE from a feed card: hands {"url"} to the system to download or open.
 */
public class WebDownloadPlugin implements NotificationObserver {
    private final Activity activity;
    private final Fragment fragment;
    private final WebView webView;

    public WebDownloadPlugin(Activity activity, Fragment fragment, WebView webView) {
        this.activity = activity;
        this.fragment = fragment;
        this.webView = webView;
    }

    @Override
    public boolean matches(String name) {
        return "CLIENT_DOWNLOAD_FILE".equals(name);
    }

    @Override
    public void onNotification(String params) {
        try {
            // optString returns an empty string when "url" is absent. The isEmpty test rejects
            // that case, and the fragment check drops the notification after the fragment is
            // detached.
            String url = new JSONObject(params).optString("url");
            if (fragment.isAdded() && !url.isEmpty()) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
