package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.webapp.WebViewerParams;

import lib.app.module.webapp.ResumeCallback;

/**
 * The in-app web screen: shows the page of the WebViewerParams in the extra "webViewerParams", or
 * of the extras "url" and "useClientTool", in a WebAppViewerFragment.
 */
public class WebAppViewerActivity extends FragmentActivity {
    public WebAppViewerFragment fragment;
    private final ResumeCallback.Holder resumeCallbackHolder = new ResumeCallback.Holder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewerParams params = getIntent().getParcelableExtra("webViewerParams");
        if (params == null) {
            params = new WebViewerParams();
            params.setUrl(getIntent().getStringExtra("url"));
            params.setUseClientTool(getIntent().getIntExtra("useClientTool", 1));
        }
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

    @Override
    public void onBackPressed() {
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
