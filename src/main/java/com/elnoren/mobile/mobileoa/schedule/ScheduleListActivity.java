package com.elnoren.mobile.mobileoa.schedule;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The user's schedule list; no schedules are kept on this device, so it says that the list is
 * empty.
 */
public class ScheduleListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.schedule_list);
        TextView empty = new TextView(this);
        empty.setText(R.string.schedule_list_empty);
        setContentView(empty);
    }
}
