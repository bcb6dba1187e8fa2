package com.elnoren.mobile.wifi.attendance.statistics;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.common.utils.DateUtils;
import com.elnoren.mobile.wifi.apiresponse.DailyStatisticsResponse;
import com.elnoren.mobile.wifi.widget.DSHeaderView;

import app.main.base.net.ApiClient;
import app.main.module.attendance.api.PunchApi;
import app.main.module.util.ListUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The attendance statistics screen: the daily statistics list, headed by the day's counts of the
 * department. Picking a day or a department loads their counts from the server.
 */
public class AttendanceStatisticsActivity extends Activity {
    public DSHeaderView headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(com.elnoren.mobile.R.string.attendance_statistics);
        headerView = new DSHeaderView(this);
        headerView.setOnDateChangeListener(date -> {
            headerView.setDate(date);
            loadStatistics();
        }).setOnDepartmentSelectListener(departmentId -> {
            headerView.setDepartmentID(departmentId);
            loadStatistics();
        });
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new StatisticsListAdapter(headerView));
        setContentView(list);
        loadStatistics();
    }

    /**
     * Shows the counts of the header's day and department; the departments are put in the picker
     * once, so that a picked one keeps its name.
     */
    private void loadStatistics() {
        ApiClient.forBaseUrl(PunchApi.HOST).create(PunchApi.class)
                .queryDailyStatistics(DateUtils.formatDate(headerView.getDateTime()), headerView.getDepartmentID())
                .enqueue(new Callback<DailyStatisticsResponse>() {
                    @Override
                    public void onResponse(Call<DailyStatisticsResponse> call, Response<DailyStatisticsResponse> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                            // Retrofit answers on the main thread only on Android's own VM.
                            runOnUiThread(() -> showStatistics(response.body().getData()));
                        }
                    }

                    @Override
                    public void onFailure(Call<DailyStatisticsResponse> call, Throwable t) {
                    }
                });
    }

    private void showStatistics(DailyStatisticsResponse.Data data) {
        headerView.setPunchNumber(data.getPunchNumber(), data.getTotalNum())
                .setUnPunchedCount(data.getUnPunchedCount())
                .setLeaveStatistics(data.getLeaveStatistics());
        if (!ListUtils.isEmpty(data.getDepartments()) && headerView.departmentSelectLayout.departments.isEmpty()) {
            headerView.setDepartments(data.getDepartments());
        }
    }
}
