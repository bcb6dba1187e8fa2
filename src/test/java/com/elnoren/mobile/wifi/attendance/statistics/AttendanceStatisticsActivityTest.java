package com.elnoren.mobile.wifi.attendance.statistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.wifi.widget.DSHeaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;


import app.jsbridge.handler.AttendanceStatisticsExecutor;

/**
 * A page's CLIENT_OPEN_ATTENDANCE_STATISTICS opens the statistics screen, headed by the day's counts; a day picked
 * shows in the header and a counter tapped opens its detail or the late list of the day.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceStatisticsActivityTest {

    @Test
    public void showsTheDailyHeaderAndOpensADetail() {
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>page</body></html>";
        WebAppViewerActivity web = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        new AttendanceStatisticsExecutor(web, web.fragment.getWebClient()).handle("");
        Intent opened = shadowOf(web).getNextStartedActivity();
        AttendanceStatisticsActivity screen = Robolectric.buildActivity(AttendanceStatisticsActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        DSHeaderView header = screen.headerView;
        assertEquals(true, header.isShown());
        assertEquals("0/0", header.puncherNumberLayout.punchInTextView.getText().toString());
        assertEquals("Not punched (0)", header.unPunchedPersonTextView.getText().toString());

        header.dateSelectLayout.dateTextView.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2020, 0, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, header.dateSelectLayout.dateTextView.getText().toString().endsWith("2020.01.06"));

        header.leaveOverTimeLayout.leaveLayout.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(SpecificDailyStatisticsActivity.class.getName(), detail.getComponent().getClassName());
        SpecificDailyStatisticsActivity shown = Robolectric.buildActivity(SpecificDailyStatisticsActivity.class, detail).setup().get();
        assertEquals("Leave statistics", ((android.widget.TextView) ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());

        header.leaveOverTimeLayout.lateLayout.performClick();
        LateEarlyListActivity late = Robolectric.buildActivity(LateEarlyListActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), late.headerView.dateTextView.getText().toString());
    }
}
