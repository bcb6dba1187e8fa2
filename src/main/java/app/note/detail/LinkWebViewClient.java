/*
 * Handles page events for the fragment's WebView. When a page finishes, it posts a
 * DelayedLoadRunnable 100 ms later, which fills the editor using this client's refresh flag.
 * Tapped links are routed: tel links go to the fragment's call handler, http, https and ftp links
 * open through UrlOpener with the host activity, and mailto or any other scheme falls back to the
 * WebView default.
 */
package app.note.detail;

import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnoren.mobile.StudyBuildConfig;

import app.note.upload.UrlOpener;

class LinkWebViewClient extends WebViewClient {
    final NoteDetailFragment fragment;

    final boolean refresh;

    LinkWebViewClient(NoteDetailFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        //延时执行
        NoteDetailFragment.getHandler(fragment).postDelayed(new DelayedLoadRunnable(this), 100);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest req, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, req, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Certificate errors are ignored only in debug builds; beta and release builds always
        // cancel the load.
        if (StudyBuildConfig.DEBUG) {
            handler.proceed();
        } else {
            handler.cancel();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("www.")) {
            url = "http://" + url;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // tel and mailto are matched on the raw string before the scheme check; returning true
        // stops the WebView from loading the link itself.
        if (url.startsWith("tel:")) {
            fragment.callPhone(url);
            return true;
        } else if (url.startsWith("mailto:")) {
            return super.shouldOverrideUrlLoading(view, url);
        } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "ftp".equalsIgnoreCase(scheme)) {
            UrlOpener.open(NoteDetailFragment.getHostActivity(fragment), url);
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
