/*
 * Starts sign-in through AccountManager's openLoginUrl, passing null, as soon as it is created. It
 * then finishes at once and never shows its own screen.
 */
package com.elnoren.mobile.study.account;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.study.account.AccountManager;

/**
 * Signs in with another account through the sign-in service and closes.
 */
public class OtherLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager.getInstance().openLoginUrl(null);
        finish();
    }
}
