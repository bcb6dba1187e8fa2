package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.wifi.attendance.statistics.AttendanceStatisticsActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * The name in this annotation matches the one registered for this class in ProtocolRegistry.
 */
@JsClientName(name = "CLIENT_OPEN_ATTENDANCE_STATISTICS")
public class AttendanceStatisticsExecutor extends BaseJsClient {
    public Activity activity;

    /**
     * The activity is stored as well as passed to the base class, because handle starts the
     * screen from it.
     */
    public AttendanceStatisticsExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
    }

    /**
     * The content argument is ignored, so every call opens the same statistics screen.
     */
    @Override
    public void handle(String content) {
        Intent intent = new Intent(activity, AttendanceStatisticsActivity.class);
        // Adds the new-task flag to the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
