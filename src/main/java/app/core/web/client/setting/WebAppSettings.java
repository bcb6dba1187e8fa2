/*
 * Applies the same WebView settings to any web view passed in; it holds no state.
 */
package app.core.web.client.setting;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fanzhou.ui.WebClient;

/**
 * The settings that the app's web pages need: script, storage, page width and the app's user agent.
 */
public class WebAppSettings {

    public void apply(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The suffix is added to the current string, so applying twice to one WebView adds it
        // twice.
        settings.setUserAgentString(settings.getUserAgentString() + WebClient.USER_AGENT_SUFFIX);
    }
}
