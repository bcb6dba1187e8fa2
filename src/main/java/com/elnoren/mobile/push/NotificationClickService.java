package com.elnoren.mobile.push;

import android.app.IntentService;
import android.content.Intent;

import com.elnoren.mobile.main.ui.MainTabActivity;

/**
 * Started when a push notification is tapped: opens the app with the notification's message.
 */
public class NotificationClickService extends IntentService {

    public NotificationClickService() {
        super("NotificationClickService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent open = new Intent(this, MainTabActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open.putExtra("isFromPush", true);
        open.putExtra("customMessage", intent.getStringExtra("customMessage"));
        startActivity(open);
    }
}
