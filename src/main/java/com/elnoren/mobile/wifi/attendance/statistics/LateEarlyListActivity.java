/*
 * Reads an ASLateEarlyParams from the "params" extra. It picks the title, then shows the day under
 * a LateEarlyHeaderView as the first row of a StatisticsListAdapter list. It then loads kind 4
 * (late) or kind 5 (leave early) for the given department and time.
 */
package com.elnoren.mobile.wifi.attendance.statistics;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.bean.ASLateEarlyParams;
import com.elnoren.mobile.wifi.widget.LateEarlyHeaderView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The late or leave-early entries of a department on a day, as the "params" extra names them,
 * headed by their day.
 */
public class LateEarlyListActivity extends Activity {
    public LateEarlyHeaderView headerView;
    public StatisticsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity relies on this extra being present; the calls below dereference it without
        // a check.
        ASLateEarlyParams params = (ASLateEarlyParams) getIntent().getSerializableExtra("params");
        setTitle(params.isLateEntry() ? R.string.wf_late : R.string.wf_leave_early);
        headerView = new LateEarlyHeaderView(this);
        // Formats the millisecond time as four-digit year, month and day, separated by dots, in
        // the device's default time zone.
        headerView.setDateText(new SimpleDateFormat("yyyy.MM.dd").format(new Date(params.getTime())));
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StatisticsListAdapter(headerView);
        list.setAdapter(adapter);
        setContentView(list);
        // Uses the same time and department for the list as the header shows, so the rows match
        // the displayed day.
        adapter.load(params.isLateEntry() ? 4 : 5, params.getTime(), params.getOrgId());
    }
}
