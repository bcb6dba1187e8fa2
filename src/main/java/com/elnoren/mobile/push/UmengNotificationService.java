package com.elnoren.mobile.push;

import android.app.IntentService;
import android.content.Intent;

import app.push.PushManager;

/**
 * Receives the push SDK's messages ("title", "text" and "custom" extras) and hands them to
 * {@link PushManager}.
 */
public class UmengNotificationService extends IntentService {

    public UmengNotificationService() {
        super("UmengNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PushManager.getInstance().onPushMessage(this, intent.getStringExtra("title"),
                intent.getStringExtra("text"), intent.getStringExtra("custom"));
    }
}
