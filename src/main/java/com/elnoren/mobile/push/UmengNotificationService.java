/*
 * Reads three string extras on the worker thread and passes them, with this service as the
 * context, to the shared PushCenter.
 */
package com.elnoren.mobile.push;

import android.app.IntentService;
import android.content.Intent;

import app.push.PushCenter;

/**
 * Receives the push SDK's messages ("title", "text" and "custom" extras) and hands them to
 * {@link PushCenter}, which hands them to every push callback.
 */
public class UmengNotificationService extends IntentService {

    public UmengNotificationService() {
        super("UmengNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Extras that are missing are passed on as null.
        PushCenter.getInstance().dispatchMessage(this, intent.getStringExtra("title"),
                intent.getStringExtra("text"), intent.getStringExtra("custom"));
    }
}
