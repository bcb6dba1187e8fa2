/*
 * Shows one kind of daily entry, under a plain TextView title used as the list's header row. Kind,
 * time and department all come from the StatisticsParams in the "params" extra and go straight to
 * StatisticsListAdapter.load.
 */
package com.elnoren.mobile.wifi.attendance.statistics;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elnoren.mobile.wifi.bean.StatisticsParams;

/**
 * The day's leave, go-out or overtime entries of a department, as the "params" extra names them,
 * headed by their title.
 */
public class SpecificDailyStatisticsActivity extends Activity {
    public StatisticsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsParams params = (StatisticsParams) getIntent().getSerializableExtra("params");
        // A TextView header is neither DSHeaderView nor LateEarlyHeaderView, so the adapter sets
        // no empty state on it, and empty or failed answers just leave it alone.
        TextView title = new TextView(this);
        title.setText(params.getTitle());
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StatisticsListAdapter(title);
        list.setAdapter(adapter);
        setContentView(list);
        adapter.load(params.getType(), params.getTime(), params.getOrgId());
    }
}
