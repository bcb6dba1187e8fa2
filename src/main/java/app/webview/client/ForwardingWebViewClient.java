/*
 * Relays WebView navigation events to an optional WebViewListener and drives the page's loading
 * and reload views from them; both objects come from WebViewClientDelegate and are null-checked on
 * each use. Page start shows the loading view and page finish hides it, while errors other than
 * ERROR_UNKNOWN show the reload view. Resource requests for URLs that WebInterceptUtils accepts
 * may be answered with a local response, with the WebView's own loading as the fallback.
 */
package app.webview.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import base.web.intercept.WebInterceptUtils;

public class ForwardingWebViewClient extends WebViewClientDelegate {

    public ForwardingWebViewClient() {}

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (null != this.listener) {
            listener.onUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (null != this.webPage) {
            this.webPage.hideLoading();
        }

        if (null != this.listener) {
            listener.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (null != this.webPage) {
            webPage.showLoading("", false);
        }

        if (null != this.listener) {
            listener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Puts the code, description and URL on separate lines for the page's reload message.
        String errorMessage = String.format("errorCode=%d,\ndescription=%s,\nfailingUrl=%s",
                errorCode, description, failingUrl);
        // ERROR_UNKNOWN is dropped entirely: no reload view and no listener call.
        if (errorCode == WebViewClient.ERROR_UNKNOWN) {
            return;
        }

        if (null != this.webPage) {
            this.webPage.showReloadMessage(errorMessage);
        }

        // A listener replaces the default handling instead of adding to it.
        if (null != this.listener) {
            listener.onReceivedError(view, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        String sslMfErrorMsg = String.format("sslError=%s", error.getPrimaryError());
        if (null != this.listener) {
            listener.onReceivedSslError(view, handler, error);
        }
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Below API 21 this overload serves local responses; from 21 on the request overload does.
        // That overload's default body forwards here, so the version check keeps the lookup in one
        // place.
        try {
            int sdk_int = Build.VERSION.SDK_INT;
            if (sdk_int < 21) {
                if (WebInterceptUtils.canInterceptUrl(url)) {
                    Context context = view.getContext().getApplicationContext();
                    // A null from WebInterceptUtils means no local copy, so the WebView loads the
                    // URL itself. Any Throwable is swallowed and ends the same way.
                    WebResourceResponse webResourceResponse =
                            WebInterceptUtils.getUrlResponse(context, url);
                    return webResourceResponse == null ? super.shouldInterceptRequest(view, url) : webResourceResponse;
                } else {
                    return super.shouldInterceptRequest(view, url);
                }
            } else {
                return super.shouldInterceptRequest(view, url);
            }
        } catch (Throwable e) {
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A true from the listener consumes the URL; otherwise the default decides.
        if (null != this.listener) {
            boolean intercepted = listener.onOverridUrlLoading(view, url);
            if (intercepted) {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        try {
            int sdk_int = Build.VERSION.SDK_INT;
            if (sdk_int >= 21) {
                Uri uri = request.getUrl();
                if (WebInterceptUtils.canInterceptUri(uri)) {
                    Context context = view.getContext().getApplicationContext();
                    WebResourceResponse webResourceResponse = WebInterceptUtils.getUriResponse(context,
                            uri);
                    return webResourceResponse == null ? super.shouldInterceptRequest(view, request) : webResourceResponse;
                } else {
                    return super.shouldInterceptRequest(view, request);
                }
            } else {
                return super.shouldInterceptRequest(view, request);
            }
        } catch (Throwable e) {
        }
        return super.shouldInterceptRequest(view, request);
    }
}
