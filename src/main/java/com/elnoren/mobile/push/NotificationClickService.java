/*
 * On the IntentService worker thread, opens PushNotificationActivity in a new task and passes the
 * customMessage extra on as message.
 */
package com.elnoren.mobile.push;

import android.app.IntentService;
import android.content.Intent;

/**
 * Started when a push notification is tapped: shows the notification's message on its screen.
 */
public class NotificationClickService extends IntentService {

    public NotificationClickService() {
        super("NotificationClickService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent open = new Intent(this, PushNotificationActivity.class);
        // Needed because the activity is started from a service rather than from an activity.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open.putExtra("message", intent.getStringExtra("customMessage"));
        startActivity(open);
    }
}
