/*
 * Inflates a layout holding a toolbar and a WebView, binds both views, and loads the "url" extra
 * after passing it through ApiUrls.forServer.
 */
package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.elnoren.mobile.R;

import app.net.ApiUrls;

/**
 * A plain web screen: a toolbar over a web view that loads the "url" extra.
 */
public class WebAppWebViewer extends AppCompatActivity {
    public View toolbarView;
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app_web_viewer);
        // injectViews must run after setContentView, because findViewById finds nothing before the
        // layout is set, and webView would then be null at loadUrl.
        injectViews();
        String url = getIntent().getStringExtra("url");
        // With no "url" extra the web view stays blank.
        if (url != null) {
            webView.loadUrl(ApiUrls.forServer(url));
        }
    }

    public void injectViews() {
        toolbarView = findViewById(R.id.webViewerToolbar);
        webView = findViewById(R.id.webView);
    }
}
