/*
 * Opens the schedule list screen when the page calls it.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.mobileoa.schedule.ScheduleListActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.common.util.StringUtils2;

@JsClientName(name = "CLIENT_OPEN_SCHEDULE")
public class ScheduleClient extends BaseJsClient {
    public ScheduleClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String scheduleJson) {
        // Only an empty string stops here; any other content opens the list, which gets no extras
        // from it.
        if (StringUtils2.isEmpty(scheduleJson)) {
            return;
        }

        Intent intent = new Intent(activity, ScheduleListActivity.class);
        activity.startActivity(intent);
    }
}
