/*
 * Base class of no-op callbacks for a web view's page events and its JS bridge reports; a host
 * subclasses it and overrides only what it needs. By default URLs load normally and certificate
 * errors cancel the load.
 */
package app.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * Receives the page events of a web view and what its JS bridge handlers report; the host
 * overrides the ones it needs.
 */
public class WebViewListener {

    /**
     * Returns true when the host handles the URL itself and the web view must not load it.
     */
    public boolean onOverridUrlLoading(WebView view, String url) {
        // The default lets the web view load every URL itself.
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The handler has to be given cancel or proceed; the default cancels, so a page with any
        // certificate error is not shown.
        handler.cancel();
    }

    public void onUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    /**
     * The web view moved by steps in its history; negative is backward.
     */
    public void onGoBackOrForward(int steps) {
    }

    public void onTextExtracted(String text) {
    }

    public void onMenuEvent(String menu) {
    }

    public void onUrlTypeChecked(String urlType) {
    }

    /**
     * 1 when the page lets the volume keys act, 0 when not.
     */
    public void onVolumeEnableChanged(int enable) {
    }
}
