package com.elnoren.mobile.wifi.attendance.statistics;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.wifi.bean.StatisticsParams;

/**
 * The day's leave, go-out or overtime statistics of a department, as the "params" extra names them.
 */
public class SpecificDailyStatisticsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsParams params = (StatisticsParams) getIntent().getSerializableExtra("params");
        TextView title = new TextView(this);
        title.setText(params.getTitle());
        setContentView(title);
    }
}
