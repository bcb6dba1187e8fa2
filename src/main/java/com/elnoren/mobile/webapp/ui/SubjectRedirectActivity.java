/*
 * Opens the web app described by the AppInfo in its "args" bundle through WebLauncher, using that
 * app's name and url, and finishes right away in every case.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.app.AppInfo;

import app.core.mobile.study.browser.WebLauncher;

/**
 * Opens the web app of the AppInfo "appInfo" in the bundle "args", then closes.
 */
public class SubjectRedirectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        // A missing bundle or a missing "appInfo" entry gives null, and then nothing is opened.
        AppInfo info = args == null ? null : args.getParcelable("appInfo");
        if (info != null) {
            WebLauncher.open(this, info.getName(), info.getUrl());
        }
        // finish runs whether or not anything was opened, so this screen never stays visible.
        finish();
    }
}
