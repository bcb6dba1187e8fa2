/*
 * Tests the attendance statistics screens against a StandInServer with no data directory. Each
 * path gets a canned JSON answer through put, which a test replaces before the action that should
 * load it. request(path) gives the query that was sent there. openScreen goes through the web
 * screen's AttendanceStatisticsExecutor to reach the statistics intent. After each action, await
 * idles the main looper until the views show the new answer. Picking a day or a department changes
 * the datetime and deptId sent to the daily, list and clock-in paths.
 */
package com.elnoren.mobile.wifi.attendance.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.mobile.R;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import app.jsbridge.handler.AttendanceStatisticsExecutor;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * A page's CLIENT_OPEN_ATTENDANCE_STATISTICS opens the statistics screen, headed by the server's counts of the day;
 * a day or a department picked shows its counts, and a counter tapped lists that day's entries of the department.
 * The header's tabs list the day's punch records or the people who didn't punch; an empty or refused answer says so.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceStatisticsActivityTest {
    /**
     * Paths the server answers, written as host then path. put swaps the answer for one of them.
     */
    private static final String DAILY = "attendance.service.example/attendance/statistics/daily";
    private static final String LIST = "attendance.service.example/attendance/statistics/list";
    private static final String CLOCKIN = "attendance.service.example/attendance/clockin/list";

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
        AttendanceStatisticsActivity screen = openScreen();
        DSHeaderView header = screen.headerView;
        TextView punchIn = header.puncherNumberLayout.punchInTextView;
        // punchIn shows the first punchNumber entry over totalNum: [3,1] with 10 gives 3/10.
        await(() -> punchIn.getText().toString().equals("3/10"));
        // unPunchedCount fills the not-punched tab label. The department label starts at the first
        // department sent, Office.
        assertEquals("Not punched (6)", header.unPunchedPersonTextView.getText().toString());
        assertEquals("Office", header.departmentSelectLayout.departmentTextView.getText().toString());

        server.put(DAILY, daily("[5,4]", 12, 3, "[0,1,0,2,1]"));
        pickDay(header, 6);
        await(() -> punchIn.getText().toString().equals("5/12"));
        // The late counter shows the fourth leaveStatistics entry: [0,1,0,2,1] gives 2.
        assertEquals("2", header.leaveOverTimeLayout.lateNumberTextView.getText().toString());
        // Before any department is picked, deptId is 0 even though Office (id 3) is shown. A day
        // pick keeps it at 0.
        assertTrue(server.request(DAILY).query.contains("datetime=2020-01-06&deptId=0"));

        server.put(DAILY, daily("[2,2]", 4, 2, "[1,0,0,1,0]"));
        header.departmentSelectLayout.departmentTextView.performClick();
        // Item 1 is Library, id 7, so the next daily query pairs deptId=7 with the day picked
        // before.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        await(() -> punchIn.getText().toString().equals("2/4"));
        assertTrue(server.request(DAILY).query.contains("datetime=2020-01-06&deptId=7"));

        // List rows read as name, two spaces, time.
        server.put(LIST, "{\"result\":1,\"data\":[{\"name\":\"Li Hua\",\"time\":\"09:12\"}]}");
        header.leaveOverTimeLayout.lateLayout.performClick();
        LateEarlyListActivity late = Robolectric.buildActivity(LateEarlyListActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // An item count of 2 for one entry means the adapter holds one more item than rows, and
        // rows.get(0) is the entry.
        await(() -> late.adapter.getItemCount() == 2);
        assertEquals("2020.01.06", late.headerView.dateTextView.getText().toString());
        assertEquals("Li Hua  09:12", late.adapter.rows.get(0));
        // The late counter asks for type=4 with the screen's current day and department.
        assertTrue(server.request(LIST).query.contains("type=4&datetime=2020-01-06&deptId=7"));

        // The leave counter reuses the LIST answer already put, asks with type=1, and opens
        // SpecificDailyStatisticsActivity.
        header.leaveOverTimeLayout.leaveLayout.performClick();
        SpecificDailyStatisticsActivity leave = Robolectric.buildActivity(SpecificDailyStatisticsActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        await(() -> leave.adapter.getItemCount() == 2);
        assertEquals("Leave statistics", ((TextView) leave.adapter.header).getText().toString());
        assertTrue(server.request(LIST).query.contains("type=1&datetime=2020-01-06&deptId=7"));
    }

    @Test
    public void listsTheTabsPunchRecordsAndNotPunchedPeopleOfTwoDays() throws Exception {
        String today = DateUtils.formatDate(System.currentTimeMillis());
        server.put(DAILY, daily("[1,0]", 2, 1, "[0,0,0,0,0]"));
        // The clock-in answer is dated today, so its row matches the day the screen opens on.
        server.put(CLOCKIN, clockin("1001", today + " 08:55:00"));
        AttendanceStatisticsActivity screen = openScreen();
        DSHeaderView header = screen.headerView;
        // Punch records is the tab shown on open. Its rows read as uid, two spaces, datetime.
        await(() -> screen.adapter.getItemCount() == 2);
        assertEquals("1001  " + today + " 08:55:00", screen.adapter.rows.get(0));
        assertTrue(server.request(CLOCKIN).query.contains("&deptId=0&sign=officeApp&uid="));

        server.put(LIST, "{\"result\":1,\"data\":[{\"name\":\"Wang Fang\",\"time\":\"09:00\"}]}");
        // Tapping the not-punched tab selects it and refills the same adapter from LIST.
        header.unPunchedPersonTextView.performClick();
        await(() -> screen.adapter.rows.get(0).equals("Wang Fang  09:00"));
        assertTrue(header.unPunchedPersonTextView.isSelected());

        server.put(LIST, "{\"result\":1,\"data\":[{\"name\":\"Li Hua\",\"time\":\"09:00\"},"
                + "{\"name\":\"Zhao Lei\",\"time\":\"09:00\"}]}");
        // The selected tab survives a day pick: the new day reloads LIST with type=6, not the
        // clock-ins.
        pickDay(header, 6);
        await(() -> screen.adapter.getItemCount() == 3);
        assertEquals("Zhao Lei  09:00", screen.adapter.rows.get(1));
        assertTrue(server.request(LIST).query.contains("type=6&datetime=2020-01-06&deptId=0"));

        server.put(CLOCKIN, clockin("1002", "2020-01-06 08:40:00"));
        // Switching back to punch records requests clock-ins for the picked day, with clockinDate
        // first in the query.
        header.punchRecordTextView.performClick();
        await(() -> screen.adapter.rows.get(0).equals("1002  2020-01-06 08:40:00"));
        assertEquals(2, screen.adapter.getItemCount());
        assertTrue(server.request(CLOCKIN).query.startsWith("clockinDate=2020-01-06&"));
    }

    @Test
    public void showsAnErrorForARefusedDayAndNoDataForAnEmptyList() throws Exception {
        server.put(DAILY, daily("[3,1]", 10, 6, "[1,0,2,1,0]"));
        server.put(CLOCKIN, clockin("1001", DateUtils.formatDate(System.currentTimeMillis()) + " 08:55:00"));
        AttendanceStatisticsActivity screen = openScreen();
        DSHeaderView header = screen.headerView;
        await(() -> header.puncherNumberLayout.punchInTextView.getText().toString().equals("3/10")
                && screen.adapter.getItemCount() == 2);
        assertEquals(View.GONE, header.errorLayout.getVisibility());

        // {"result":0} makes both the daily and clock-in answers a refusal.
        server.put(DAILY, "{\"result\":0}");
        server.put(CLOCKIN, "{\"result\":0}");
        pickDay(header, 6);
        // A refused daily answer resets the header to 0/0, Not punched (0) and late 0. The refused
        // clock-in list leaves a single item.
        await(() -> header.puncherNumberLayout.punchInTextView.getText().toString().equals("0/0")
                && screen.adapter.getItemCount() == 1);
        assertEquals("Not punched (0)", header.unPunchedPersonTextView.getText().toString());
        assertEquals("0", header.leaveOverTimeLayout.lateNumberTextView.getText().toString());
        assertEquals(View.VISIBLE, header.errorLayout.getVisibility());
        assertEquals("The data could not be loaded", message(header.errorLayout));

        // An empty data array is not a refusal. The late list shows No data in its header's error
        // layout.
        server.put(LIST, "{\"result\":1,\"data\":[]}");
        header.leaveOverTimeLayout.lateLayout.performClick();
        LateEarlyListActivity late = Robolectric.buildActivity(LateEarlyListActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        await(() -> late.headerView.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals("No data", message(late.headerView.errorLayout));
    }

    @Test
    public void theHeaderShowsTheDayOpenedAndTheDayPickedAndItsPickedTabInBlue() throws Exception {
        server.put(DAILY, daily("[3,1]", 10, 6, "[1,0,2,1,0]"));
        AttendanceStatisticsActivity screen = openScreen();
        DSHeaderView header = screen.headerView;
        TextView date = header.dateSelectLayout.dateTextView;
        int blue = screen.getColor(R.color.elnoren_blue);
        int grey = screen.getColor(R.color.color_333333);
        // The opening day is labelled Today plus yyyy.MM.dd. A picked day gets its weekday name
        // instead; 2020-01-06 is a Monday.
        assertEquals("Today " + new SimpleDateFormat("yyyy.MM.dd").format(new Date()), date.getText().toString());
        // Both colours go into one string so that a failure shows both tabs together.
        assertEquals(blue + " " + grey, header.punchRecordTextView.getCurrentTextColor() + " "
                + header.unPunchedPersonTextView.getCurrentTextColor());

        header.unPunchedPersonTextView.performClick();
        // The tab is picked before the day, and its blue remains after the day changes.
        pickDay(header, 6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Monday 2020.01.06", date.getText().toString());
        assertEquals(grey + " " + blue, header.punchRecordTextView.getCurrentTextColor() + " "
                + header.unPunchedPersonTextView.getCurrentTextColor());
    }

    /** Opens the statistics screen as a page's CLIENT_OPEN_ATTENDANCE_STATISTICS does. */
    private static AttendanceStatisticsActivity openScreen() {
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>page</body></html>";
        WebAppViewerActivity web = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        // Runs the executor with an empty payload, then builds the statistics screen from the
        // intent the web activity started.
        new AttendanceStatisticsExecutor(web, web.fragment.getWebClient()).handle("");
        return Robolectric.buildActivity(AttendanceStatisticsActivity.class,
                shadowOf(web).getNextStartedActivity()).setup().get();
    }

    /** Picks the day of January 2020 in the header's date picker. */
    private static void pickDay(DSHeaderView header, int day) {
        header.dateSelectLayout.dateTextView.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 0 is January.
        picker.updateDate(2020, 0, day);
        // The positive button applies the date, which starts the reloads the tests wait for.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String clockin(String uid, String datetime) {
        // One clock-in entry, with duty and valid fixed at 1.
        return "{\"result\":1,\"data\":{\"clockinList\":[{\"uid\":\"" + uid + "\",\"datetime\":\"" + datetime
                + "\",\"duty\":1,\"valid\":1}]}}";
    }

    private static String message(ViewGroup errorLayout) {
        // The error message is the layout's first child.
        return ((TextView) errorLayout.getChildAt(0)).getText().toString();
    }

    private static String daily(String punchNumber, int totalNum, int unPunchedCount, String leaveStatistics) {
        // Every daily answer lists the same two departments, Office (3) then Library (7), which is
        // the order the department dialog offers them in.
        return "{\"result\":1,\"data\":{\"punchNumber\":" + punchNumber + ",\"totalNum\":" + totalNum
                + ",\"unPunchedCount\":" + unPunchedCount + ",\"leaveStatistics\":" + leaveStatistics
                + ",\"departments\":[{\"id\":3,\"name\":\"Office\"},{\"id\":7,\"name\":\"Library\"}]}}";
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 150 rounds of 20 ms, about three seconds, idling the main looper each round so
        // posted results reach the views. The final assertTrue fails if the condition never held.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
