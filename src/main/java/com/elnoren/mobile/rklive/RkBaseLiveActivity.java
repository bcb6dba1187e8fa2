/*
 * Base screen for the live class. A receiver registered in onCreate and removed in onDestroy turns
 * connectivity broadcasts into onNetworkChanged calls. OrientationHelper requests landscape or
 * portrait and calls the matching layout hook, and onResume re-applies the large layout when
 * landscape is still requested. Subclasses override the empty hooks and must handle the back key.
 * The main-thread handler is emptied in onDestroy so that posted work does not run after the
 * screen is gone.
 */
package com.elnoren.mobile.rklive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.core.ui.base.BaseActivity;

/**
 * The base of the live class screens: tells the screen when the network changes, turns it
 * between portrait (normal layout) and landscape (large layout), and gives a handler of the
 * main thread that is cleared when the screen goes.
 */
public abstract class RkBaseLiveActivity extends BaseActivity {

    public final OrientationHelper orientationHelper = new OrientationHelper();
    /**
     * Main-thread handler for subclasses; every callback and message on it is removed in
     * onDestroy.
     */
    private final Handler weakHandler = new Handler(Looper.getMainLooper());
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registering for this broadcast delivers the current state at once as a sticky
            // broadcast. It is skipped so the hook only fires on real changes after the screen
            // starts.
            if (isInitialStickyBroadcast()) {
                return;
            }
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            boolean available = info != null && info.isConnected();
            // isWifi can only be true when a network is connected; with no active network both
            // arguments are false.
            onNetworkChanged(available, available && info.getType() == ConnectivityManager.TYPE_WIFI);
        }
    };

    /** Turns the screen and moves it to the matching layout. */
    public class OrientationHelper {

        public boolean isLandscape() {
            // Reads the orientation this screen requested, not the way the device is held, so it
            // reflects only what toggleOrientation and switchToPortrait asked for.
            return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        public void toggleOrientation() {
            if (isLandscape()) {
                switchToPortrait();
            } else {
                // The orientation is requested first, then the large-layout hook runs, so the hook
                // can rely on isLandscape being true.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                onEnterLargeMode();
            }
        }

        public void switchToPortrait() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            onEnterNormalMode();
        }

        /** Back to the normal layout without turning the screen. */
        public void restoreNormal() {
            // Used when the layout must go back to normal while the requested orientation stays as
            // it is.
            onEnterNormalMode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy: the receiver lives for the whole screen, not
        // only while it is in front.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to a screen that requested landscape runs onRestoreLargeMode instead of
        // onEnterLargeMode, so subclasses can tell a restore from a first entry.
        if (orientationHelper.isLandscape()) {
            onRestoreLargeMode();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, while the receiver is still registered to this
        // context.
        unregisterReceiver(networkReceiver);
        weakHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public Handler getWeakHandler() {
        return weakHandler;
    }

    /** The network changed: whether there is one, and whether it is Wi-Fi. */
    public void onNetworkChanged(boolean isAvailable, boolean isWifi) {
    }

    /** The screen turned to landscape. */
    public void onEnterLargeMode() {
    }

    /** The screen turned back to portrait. */
    public void onEnterNormalMode() {
    }

    /** The screen came back in landscape. */
    public void onRestoreLargeMode() {
    }

    /** The back key, which the screen handles itself. */
    public abstract void handleBackPress();
}
