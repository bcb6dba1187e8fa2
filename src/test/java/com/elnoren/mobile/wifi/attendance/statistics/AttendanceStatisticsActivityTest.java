package com.elnoren.mobile.wifi.attendance.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.wifi.widget.DSHeaderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.jsbridge.handler.AttendanceStatisticsExecutor;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * A page's CLIENT_OPEN_ATTENDANCE_STATISTICS opens the statistics screen, headed by the server's counts of the day;
 * a day or a department picked shows its counts, and a counter tapped lists that day's entries of the department.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceStatisticsActivityTest {
    private static final String DAILY = "attendance.service.example/attendance/statistics/daily";
    private static final String LIST = "attendance.service.example/attendance/statistics/list";

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void showsTheCountsOfTwoDaysAndADepartmentAndTheDaysEntries() throws Exception {
        server.put(DAILY, daily("[3,1]", 10, 6, "[1,0,2,1,0]"));
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>page</body></html>";
        WebAppViewerActivity web = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        new AttendanceStatisticsExecutor(web, web.fragment.getWebClient()).handle("");
        AttendanceStatisticsActivity screen = Robolectric.buildActivity(AttendanceStatisticsActivity.class,
                shadowOf(web).getNextStartedActivity()).setup().get();
        DSHeaderView header = screen.headerView;
        TextView punchIn = header.puncherNumberLayout.punchInTextView;
        await(() -> punchIn.getText().toString().equals("3/10"));
        assertEquals("Not punched (6)", header.unPunchedPersonTextView.getText().toString());
        assertEquals("Office", header.departmentSelectLayout.departmentTextView.getText().toString());

        server.put(DAILY, daily("[5,4]", 12, 3, "[0,1,0,2,1]"));
        header.dateSelectLayout.dateTextView.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2020, 0, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> punchIn.getText().toString().equals("5/12"));
        assertEquals("2", header.leaveOverTimeLayout.lateNumberTextView.getText().toString());
        assertTrue(server.request(DAILY).query.contains("datetime=2020-01-06&deptId=0"));

        server.put(DAILY, daily("[2,2]", 4, 2, "[1,0,0,1,0]"));
        header.departmentSelectLayout.departmentTextView.performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        await(() -> punchIn.getText().toString().equals("2/4"));
        assertTrue(server.request(DAILY).query.contains("datetime=2020-01-06&deptId=7"));

        server.put(LIST, "{\"result\":1,\"data\":[{\"name\":\"Li Hua\",\"time\":\"09:12\"}]}");
        header.leaveOverTimeLayout.lateLayout.performClick();
        LateEarlyListActivity late = Robolectric.buildActivity(LateEarlyListActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        await(() -> late.adapter.getItemCount() == 2);
        assertEquals("2020.01.06", late.headerView.dateTextView.getText().toString());
        assertEquals("Li Hua  09:12", late.adapter.rows.get(0));
        assertTrue(server.request(LIST).query.contains("type=4&datetime=2020-01-06&deptId=7"));

        header.leaveOverTimeLayout.leaveLayout.performClick();
        SpecificDailyStatisticsActivity leave = Robolectric.buildActivity(SpecificDailyStatisticsActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        await(() -> leave.adapter.getItemCount() == 2);
        assertEquals("Leave statistics", ((TextView) leave.adapter.header).getText().toString());
        assertTrue(server.request(LIST).query.contains("type=1&datetime=2020-01-06&deptId=7"));
    }

    private static String daily(String punchNumber, int totalNum, int unPunchedCount, String leaveStatistics) {
        return "{\"result\":1,\"data\":{\"punchNumber\":" + punchNumber + ",\"totalNum\":" + totalNum
                + ",\"unPunchedCount\":" + unPunchedCount + ",\"leaveStatistics\":" + leaveStatistics
                + ",\"departments\":[{\"id\":3,\"name\":\"Office\"},{\"id\":7,\"name\":\"Library\"}]}}";
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
