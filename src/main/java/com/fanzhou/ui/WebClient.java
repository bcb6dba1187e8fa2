/*
 * Holds one WebView and the delegates that serve it. Builder creates the WebClient, collects the
 * clients and settings, and create() installs them on the view in one pass. After that,
 * attachScrollPage and setWebViewListener pass the page and the listener on to both delegates, so
 * both delegates must have been set in the builder. Scripts go through loadJs. The loading helpers
 * do nothing until a page is attached, and the forwarding methods do nothing until a listener is
 * set.
 */
package com.fanzhou.ui;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.core.web.client.setting.WebAppSettings;
import app.core.web.client.setting.WebDownloadListener;
import app.webview.WebViewListener;
import app.webview.client.ChromeClientDelegate;
import app.webview.client.ScrollWebPage;
import app.webview.client.WebViewClientDelegate;

/**
 * Wraps the web screen's WebView. JS bridge handlers use it to talk back to the page (run script,
 * trigger jsBridge events), to drive the page's loading views and to move in its history.
 */
public class WebClient {
    /**
     * Appended to the user agent so that pages know they run inside the app.
     */
    public static final String USER_AGENT_SUFFIX = " LearnerApp";

    public final WebView webView;
    public WebViewClientDelegate webViewClient;
    public ChromeClientDelegate chromeClient;
    public ScrollWebPage webPage;
    /**
     * Shared with both delegates by setWebViewListener; the onX forwarding methods below check it
     * for null.
     */
    public WebViewListener listener;
    public Runnable reloadListener;
    /**
     * The page name that the host set, used as the title until the page has its own.
     */
    public String currentPage;

    private WebClient(WebView webView) {
        this.webView = webView;
    }

    public static Builder with(WebView webView) {
        return new Builder(webView);
    }

    /**
     * Sets up the WebView with its clients and settings; create() applies them.
     */
    public static class Builder {
        public final WebClient client;
        /**
         * Starts at LOAD_DEFAULT, so create() always sets a valid mode even if setCacheMode is
         * never called.
         */
        public int cacheMode = WebSettings.LOAD_DEFAULT;
        public WebAppSettings settings;
        public WebDownloadListener downloadListener;

        /**
         * The WebClient is made at once so the delegate setters can write into it directly. Cache
         * mode, settings and download listener wait in the builder until create().
         */
        public Builder(WebView webView) {
            client = new WebClient(webView);
        }

        public Builder setCacheMode(int cacheMode) {
            this.cacheMode = cacheMode;
            return this;
        }

        public Builder setWebAppSettings(WebAppSettings settings) {
            this.settings = settings;
            return this;
        }

        public Builder setWebViewClient(WebViewClientDelegate webViewClient) {
            client.webViewClient = webViewClient;
            return this;
        }

        public Builder setWebChromeClient(ChromeClientDelegate chromeClient) {
            client.chromeClient = chromeClient;
            return this;
        }

        public Builder setWebDownloadListener(WebDownloadListener downloadListener) {
            this.downloadListener = downloadListener;
            return this;
        }

        /**
         * Applies the WebAppSettings first and the cache mode after, so any cache mode set by
         * settings.apply is replaced by the builder's. Null clients or a null download listener
         * are handed to the WebView as they are.
         */
        public WebClient create() {
            WebView view = client.webView;
            if (settings != null) {
                settings.apply(view);
            }
            view.getSettings().setCacheMode(cacheMode);
            view.setWebViewClient(client.webViewClient);
            view.setWebChromeClient(client.chromeClient);
            view.setDownloadListener(downloadListener);
            return client;
        }
    }

    /**
     * The page's loading and reload views follow the page's loads from now on.
     */
    public void attachScrollPage(ScrollWebPage page) {
        webPage = page;
        // Both delegates are dereferenced here, so without setWebViewClient and setWebChromeClient
        // on the builder this throws NullPointerException; setWebViewListener has the same need.
        webViewClient.setWebPage(page);
        chromeClient.setWebPage(page);
    }

    public void setWebViewListener(WebViewListener listener) {
        this.listener = listener;
        webViewClient.setListener(listener);
        chromeClient.setPageListener(listener);
    }

    /**
     * Runs instead of a plain WebView reload, so that the host can send the page's post data again.
     */
    public void setOnReloadListener(Runnable reloadListener) {
        this.reloadListener = reloadListener;
    }

    public WebView getWebView() {
        return webView;
    }

    public Context getContext() {
        return webView.getContext();
    }

    /**
     * Runs the script in the page.
     */
    public void loadJs(String js) {
        // A null callback discards the script's return value; evaluateJavascript must be called on
        // the UI thread.
        webView.evaluateJavascript(js, null);
    }

    /**
     * Triggers a jsBridge event with data; data is inserted unquoted, so it must be a JS
     * expression such as JSON object text.
     */
    public void postEvent(String name, String data) {
        // For example, postEvent("login", "{ok:1}") runs jsBridge.trigger('login', {ok:1}); the
        // name sits in single quotes, so it must not contain one.
        loadJs(String.format("jsBridge.trigger('%s', %s)", name, data));
    }

    /**
     * Triggers a jsBridge event without data.
     */
    public void postCommand(String name) {
        loadJs(String.format("jsBridge.trigger('%s')", name));
    }

    public void loadData(String html) {
        // With a null base URL the HTML loads with no origin of its own, and it is read as UTF-8.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public void openUrl(String url) {
        webView.loadUrl(url);
    }

    public void reload() {
        if (reloadListener != null) {
            reloadListener.run();
        } else {
            webView.reload();
        }
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * Goes back to the first page in the history.
     */
    public void goHome() {
        // The current index equals the number of entries behind the current one. For example, at
        // index 3 the view moves -3 to entry 0; at index 0 nothing happens and the listener is not
        // told.
        int steps = webView.copyBackForwardList().getCurrentIndex();
        if (steps > 0) {
            webView.goBackOrForward(-steps);
            if (listener != null) {
                listener.onGoBackOrForward(-steps);
            }
        }
    }

    public String getCurrentUrl() {
        return webView.getUrl();
    }

    public WebHistoryItem getCurrentItem() {
        WebBackForwardList list = webView.copyBackForwardList();
        return list.getCurrentItem();
    }

    public void setCurrentPage(String page) {
        currentPage = page;
    }

    /**
     * The page's own title, or the page name the host set while the page has none.
     */
    public String getTitle() {
        String title = webView.getTitle();
        return TextUtils.isEmpty(title) ? currentPage : title;
    }

    public void showLoading() {
        showLoading("", false);
    }

    /**
     * An empty message shows the default loading text; a clickable loading view keeps touches
     * from the page.
     */
    public void showLoading(String msg, boolean clickable) {
        if (webPage != null) {
            webPage.showLoading(msg, clickable);
        }
    }

    public void hideLoading() {
        if (webPage != null) {
            webPage.hideLoading();
        }
    }

    /**
     * Replaces the loading view with the reload view.
     */
    public void showLoadError() {
        if (webPage != null) {
            webPage.hideLoading();
            webPage.showReloadMessage("");
        }
    }

    public void onTextExtracted(String text) {
        if (listener != null) {
            listener.onTextExtracted(text);
        }
    }

    public void onMenuEvent(String menu) {
        if (listener != null) {
            listener.onMenuEvent(menu);
        }
    }

    public void onUrlTypeChecked(String urlType) {
        if (listener != null) {
            listener.onUrlTypeChecked(urlType);
        }
    }

    /**
     * The int is passed through unchanged; its meaning is left to the listener.
     */
    public void setVolumeEnable(int enable) {
        if (listener != null) {
            listener.onVolumeEnableChanged(enable);
        }
    }

    /**
     * Called from the host's own lifecycle, so the WebView pauses and resumes its work along with
     * the screen.
     */
    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void destroy() {
        // Stops any running load before destroying; the WebView must not be used after this.
        webView.stopLoading();
        webView.destroy();
    }
}
