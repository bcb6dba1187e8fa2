/*
 * Holds the state that a WebChromeClient subclass shares with its page: the fixed page URL, the
 * page object, the listener, the requested accept type, the pending single-URI upload callback and
 * the camera output URI. Each value is set through a plain setter or read directly from its field.
 */
package app.webview.client;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import app.webview.WebViewListener;

public class ChromeClientDelegate extends WebChromeClient {

    public String pageUrl;
    public WebViewPage webPage;
    /**
     * FileChooserChromeClient treats a non-null value as a chooser already in progress and clears
     * it when a permission is denied.
     */
    public ValueCallback<Uri> uploadCallback;
    public WebViewListener pageListener;
    public String acceptType;
    /** Where a camera started for a file input writes its photo; the camera hands back no data. */
    public Uri captureUri;

    public void setPageUrl(String url) {
        this.pageUrl = url;
    }

    public void setAcceptType(String acceptType) {
        this.acceptType = acceptType;
    }

    public void setUploadCallback(ValueCallback<Uri> uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    public ValueCallback<Uri> getUploadCallback() {
        return uploadCallback;
    }

    public void setPageListener(WebViewListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setWebPage (WebViewPage webPage) {
        this.webPage = webPage;
    }
}
