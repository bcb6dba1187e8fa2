/*
 * Shared instance that takes down the recording notification through the system notification
 * service; it needs the same id that the notification was posted with.
 */
package app.recorder.manager;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Keeps the notification that tells a recording runs.
 */
public class RecorderManager {
    private static final RecorderManager INSTANCE = new RecorderManager();

    public static RecorderManager getInstance() {
        return INSTANCE;
    }

    /** Takes down the recording notification of the given id. */
    public void stopRecorder(Context context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }
}
