/*
 * Extends the URL-opening handler. The parent first handles the same params, then the department
 * is stored in the attendance session, and then an automatic punch is tried.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.attendance.punch.PunchManager;
import app.jsbridge.JsClientName;
import app.main.module.attendance.session.AttendanceSession;

/**
 * Opens the page that punches the clock over Wi-Fi in a new web screen; the page sends its params ({"url": ..., "title": ...}).
 * The automatic clock-in then runs for the department the page names ("deptId"), if it names one.
 */
@JsClientName(name = "CLIENT_OPEN_WIFIPUNCHCLOCK")
public class OpenWifiPunchClockExecutor extends OpenUrlExecutor {
    public OpenWifiPunchClockExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        super.handle(json);
        try {
            // optInt yields 0 for a missing or non-numeric "deptId", and the check below treats 0
            // as no department. Any earlier AttendanceSession.deptInfo then stays in place.
            int deptId = new JSONObject(json).optInt("deptId");
            if (deptId > 0) {
                AttendanceSession.deptInfo = new AttendanceSession.DeptInfo(deptId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This sits after the try block, so the punch is tried even when the JSON failed to parse.
        PunchManager.getInstance(activity).tryAutoPunch();
    }
}
