/*
 * Builds WebViewerParams from the intent and places a WebAppViewerFragment holding them in the
 * content area. It then routes input around that fragment: volume keys, back presses and activity
 * results pass through it, and a back interceptor set through onEvent is asked first. The
 * ResumeCallback.Holder is told on every onResume, so anything reached through
 * getResumeCallbackHolder learns when the screen returns.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.webapp.WebViewerParams;

import app.core.ui.base.BaseActivity;
import app.jsbridge.handler.InterceptableClient;
import app.jsbridge.handler.JsCallback;
import lib.app.module.webapp.ResumeCallback;

/**
 * The in-app web screen: shows the page of the WebViewerParams in the extra "webViewerParams", or
 * of the extras "url" and "useClientTool", in a WebAppViewerFragment. It passes the answers of a
 * page to the screens of the one that opened it, and hands back presses to a page that takes them.
 */
public class WebAppViewerActivity extends BaseActivity implements JsCallback {
    public WebAppViewerFragment fragment;
    private final ResumeCallback.Holder resumeCallbackHolder = new ResumeCallback.Holder();
    /** While a page takes the back key, back presses go to it. */
    private InterceptableClient backInterceptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewerParams params = getIntent().getParcelableExtra("webViewerParams");
        if (params == null) {
            params = new WebViewerParams();
            params.setUrl(getIntent().getStringExtra("url"));
            // Without a params extra, useClientTool defaults to 1 here, whereas a bare
            // WebViewerParams holds 0.
            params.setUseClientTool(getIntent().getIntExtra("useClientTool", 1));
        }
        // On a fresh start the fragment is created and added with commitNow, so it is attached
        // before onCreate returns. After recreation the fragment manager has already restored it,
        // so it is looked up rather than added a second time, and the params built above go
        // unused.
        if (savedInstanceState == null) {
            fragment = WebAppViewerFragment.newInstance(params);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        } else {
            fragment = (WebAppViewerFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCallbackHolder.onResume();
    }

    /** What is told each time this screen comes back to the front. */
    public ResumeCallback.Holder getResumeCallbackHolder() {
        return resumeCallbackHolder;
    }

    /** The volume keys do nothing while the page has turned them off. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                && fragment != null && !fragment.volumeEnabled) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Results of screens that the page's handlers started from this activity go to their handlers too. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The support FragmentActivity puts a fragment's index in the upper 16 bits of request
        // codes that fragments start, and super already delivers those results; only plain
        // activity codes are forwarded. For example, request 5 gives 5 >> 16 = 0 and is forwarded,
        // while a fragment's 65541 gives 1 and is not.
        if ((requestCode >> 16) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // An intercepting page consumes the press. Otherwise the fragment may handle it, and only
        // when the fragment declines does the activity take its default back action.
        if (backInterceptor != null && backInterceptor.shouldIntercept()) {
            return;
        }
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onEvent(InterceptableClient client) {
        // Each call replaces the previous interceptor.
        backInterceptor = client;
    }
}
