/*
 * Base WebViewClient that holds the listener and page its subclasses notify; both may stay null
 * and are set through plain setters.
 */
package app.webview.client;

import android.webkit.WebViewClient;

import app.webview.WebViewListener;

public class WebViewClientDelegate extends WebViewClient {

    public WebViewListener listener;
    public WebViewPage webPage;

    public WebViewClientDelegate () {}

    public void setListener(WebViewListener listener) {
        this.listener = listener;
    }

    public void setWebPage(WebViewPage webPage) {
        this.webPage = webPage;
    }
}
