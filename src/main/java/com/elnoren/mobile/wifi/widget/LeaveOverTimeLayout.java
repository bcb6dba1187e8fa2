/*
 * A 44dp row of five counters: leave, going out, overtime, late and leaving early. Each counter's
 * cell opens a detail screen when tapped. The first three open SpecificDailyStatisticsActivity
 * with StatisticsParams of type 1, 2 or 3. Late and leaving early open LateEarlyListActivity with
 * ASLateEarlyParams. Both parameter objects carry the current date and departmentId, which
 * DSHeaderView keeps up to date through setCurrentDate and setDepartmentID.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.attendance.statistics.LateEarlyListActivity;
import com.elnoren.mobile.wifi.attendance.statistics.SpecificDailyStatisticsActivity;
import com.elnoren.mobile.wifi.bean.ASLateEarlyParams;
import com.elnoren.mobile.wifi.bean.StatisticsParams;

import java.util.Date;

public class LeaveOverTimeLayout extends LinearLayout implements View.OnClickListener {


    public TextView leaveNumberTextView;
    public TextView goOutNumberTextView;
    public TextView overTimeNumberTextView;
    public TextView lateNumberTextView;
    public TextView leaveEarlyNumberTextView;

    public LinearLayout leaveLayout;
    public LinearLayout goOutLayout;
    public LinearLayout overTimeLayout;
    public LinearLayout lateLayout;
    public LinearLayout leaveEarlyLayout;

    /**
     * The day used for drill-down queries. It starts as the moment of construction and is replaced
     * by setCurrentDate.
     */
    public Date date = new Date();

    /**
     * Organisation id sent with every drill-down; it stays 0 until setDepartmentID is called.
     */
    public int departmentId;


    public LeaveOverTimeLayout(Context context) {
        this(context, null);
    }

    public LeaveOverTimeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeaveOverTimeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_leave_overtime, this);
        leaveNumberTextView = (TextView) findViewById(R.id.leaveNumberTv);
        overTimeNumberTextView = (TextView) findViewById(R.id.overTimeNumberTv);

        // The height is converted from 44dp to pixels; for example, a density of 2.0 gives (int)
        // 88.0 = 88 px.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (getContext().getResources().getDisplayMetrics().density * 44f)));

        goOutNumberTextView = (TextView) findViewById(R.id.goOutNumberTv);
        lateNumberTextView = (TextView) findViewById(R.id.lateNumberTv);
        leaveEarlyNumberTextView = (TextView) findViewById(R.id.leaveEarlyNumberTv);

        goOutLayout = (LinearLayout) findViewById(R.id.outLayout);
        leaveLayout = (LinearLayout) findViewById(R.id.leaveLayout);
        overTimeLayout = (LinearLayout) findViewById(R.id.overTimeLayout);
        lateLayout = (LinearLayout) findViewById(R.id.lateLayout);
        leaveEarlyLayout = (LinearLayout) findViewById(R.id.leaveEarlyLayout);

        // The whole cell layouts receive taps, not just the number labels.
        overTimeLayout.setOnClickListener(this);
        goOutLayout.setOnClickListener(this);
        leaveLayout.setOnClickListener(this);
        lateLayout.setOnClickListener(this);
        leaveEarlyLayout.setOnClickListener(this);
    }

    public LeaveOverTimeLayout setLeaveEarlyNumber(int number) {
        leaveEarlyNumberTextView.setText(String.valueOf(number));
        return this;
    }

    public LeaveOverTimeLayout setLateNumber(int number) {
        lateNumberTextView.setText(String.valueOf(number));
        return this;
    }

    public LeaveOverTimeLayout setLeaveNumber(int number) {
        leaveNumberTextView.setText(String.valueOf(number));
        return this;
    }

    public LeaveOverTimeLayout setOverTimeNumber(int number) {
        overTimeNumberTextView.setText(String.valueOf(number));
        return this;
    }

    public LeaveOverTimeLayout setGoOutNumber(int number) {
        goOutNumberTextView.setText(String.valueOf(number));
        return this;
    }

    public long getDateTime() {
        // Milliseconds since the epoch for the stored date.
        return date.getTime();
    }

    @Override
    public void onClick(View v) {
        if (v == leaveLayout) {
            //请假
            //leave 1
            //out 2
            //overTime 3
            startStatisticsActivity(buildStatisticsParams(getContext().getResources().getString(R.string.wf_leave_statistics), 1));
        } else if (v == goOutLayout) {
            //外出
            startStatisticsActivity(buildStatisticsParams(getContext().getResources().getString(R.string.wf_out_statistics), 2));
        } else if (v == overTimeLayout) {
            //加班
            startStatisticsActivity(buildStatisticsParams(getContext().getResources().getString(R.string.wf_overtime_statistics), 3));
        } else if (v == lateLayout) {
            //迟到
            startLateEarlyListActivity(true);
        } else if (v == leaveEarlyLayout) {
            //早退
            startLateEarlyListActivity(false);
        }
    }

    /**
     * Takes the caller's Date reference as is, so getDateTime and later drill-downs use it.
     */
    public void setCurrentDate(Date date) {
        this.date = date;
    }

    private void startLateEarlyListActivity(boolean lateEntry) {
        Intent intent = new Intent(getContext(), LateEarlyListActivity.class);
        // The receiving screen reads its parameters under the "params" extra key.
        intent.putExtra("params", buildLateEarlyParams(lateEntry));
        getContext().startActivity(intent);
    }

    private ASLateEarlyParams buildLateEarlyParams(boolean lateEntry) {
        ASLateEarlyParams params = new ASLateEarlyParams();
        // true asks for the late list and false for the leaving-early list; dailyEntry is always
        // true from this row.
        params.setLateEntry(lateEntry);
        params.setDailyEntry(true);
        params.setOrgId(departmentId);
        params.setTime(date.getTime());
        return params;
    }

    public void setDepartmentID(int departmentID) {
        this.departmentId = departmentID;
    }

    private void startStatisticsActivity(StatisticsParams params) {
        Intent intent = new Intent(getContext(), SpecificDailyStatisticsActivity.class);
        intent.putExtra("params", params);
        getContext().startActivity(intent);
    }

    /**
     * date and departmentId are read at tap time, so the newest setCurrentDate and setDepartmentID
     * values apply.
     */
    private StatisticsParams buildStatisticsParams(String title, int type) {
        StatisticsParams params = new StatisticsParams();
        params.setTitle(title);
        params.setType(type);
        params.setTime(date.getTime());
        params.setOrgId(departmentId);
        return params;
    }
}
