package com.elnoren.mobile.wifi.attendance.statistics;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The attendance statistics screen.
 */
public class AttendanceStatisticsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(com.elnoren.mobile.R.string.attendance_statistics);
        setContentView(title);
    }
}
