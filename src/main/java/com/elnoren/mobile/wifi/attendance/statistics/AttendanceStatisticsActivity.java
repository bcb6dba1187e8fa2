/*
 * Builds the statistics screen in code. A DSHeaderView serves as the first row of a RecyclerView
 * whose StatisticsListAdapter lists entries under it. Date and department listeners store the pick
 * in the header, then call loadStatistics. That method fetches the day's counts and, through
 * notifyTabChanged, the list of the current tab. The tab listener and the load reach the adapter
 * through its field when they run. So nothing may fire them before the adapter is assigned, and
 * the first load waits for the end of onCreate.
 */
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
 * The attendance statistics screen: the daily statistics list, headed by the day's date and counts
 * of the department. Picking a day or a department loads their counts from the server, and the list the
 * header's tab picks: the day's punch records or the people who didn't punch (kind 6).
 */
public class AttendanceStatisticsActivity extends Activity {
    public DSHeaderView headerView;
    public StatisticsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(com.elnoren.mobile.R.string.attendance_statistics);
        headerView = new DSHeaderView(this);
        // The header is updated before reloading because loadStatistics reads the day and
        // department back from it.
        headerView.resetDateText().setOnDateChangeListener(date -> {
            headerView.setDate(date);
            loadStatistics();
        }).setOnDepartmentSelectListener(departmentId -> {
            headerView.setDepartmentID(departmentId);
            loadStatistics();
        });
        // true lists the punch records of the day; false lists kind 6, the people who didn't
        // punch, through the same adapter.
        headerView.setOnCheckedChangeListener(isPunchRecord -> {
            if (isPunchRecord) {
                adapter.loadPunchRecords(headerView.getDateTime(), headerView.getDepartmentID());
            } else {
                adapter.load(6, headerView.getDateTime(), headerView.getDepartmentID());
            }
        });
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shows the header as its position-0 row, so the counts scroll with the list.
        adapter = new StatisticsListAdapter(headerView);
        list.setAdapter(adapter);
        setContentView(list);
        // The first load uses the header's initial date and department.
        loadStatistics();
    }

    /**
     * Shows the counts of the header's day and department, and lists their entries of the picked
     * tab; the departments are put in the picker once, so that a picked one keeps its name.
     */
    private void loadStatistics() {
        // Runs before the counts request, so the list reloads for the new day or department while
        // the counts are fetched.
        headerView.notifyTabChanged();
        ApiClient.forBaseUrl(PunchApi.HOST).create(PunchApi.class)
                .queryDailyStatistics(DateUtils.formatDate(headerView.getDateTime()), headerView.getDepartmentID())
                .enqueue(new Callback<DailyStatisticsResponse>() {
                    @Override
                    public void onResponse(Call<DailyStatisticsResponse> call, Response<DailyStatisticsResponse> response) {
                        // Success needs an HTTP 2xx status, a body and result 1; every other case,
                        // and a network failure, goes to showError.
                        if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                            showStatistics(response.body().getData());
                        } else {
                            showError();
                        }
                    }

                    @Override
                    public void onFailure(Call<DailyStatisticsResponse> call, Throwable t) {
                        showError();
                    }
                });
    }

    private void showStatistics(DailyStatisticsResponse.Data data) {
        headerView.setPunchNumber(data.getPunchNumber(), data.getTotalNum())
                .setUnPunchedCount(data.getUnPunchedCount())
                .setLeaveStatistics(data.getLeaveStatistics());
        // Example: the first answer fills the picker; after department 7 is picked, a later
        // answer's list is ignored because the picker is no longer empty.
        if (!ListUtils.isEmpty(data.getDepartments()) && headerView.departmentSelectLayout.departments.isEmpty()) {
            headerView.setDepartments(data.getDepartments());
        }
    }

    /** Clears the counts of the day before and shows wf_data_error in place of the list. */
    private void showError() {
        // Arrays of two and five zeros match the shapes of punchNumber and leaveStatistics. The
        // empty-state arguments (false, true, true) equal what the adapter passes for no rows with
        // an error.
        headerView.setPunchNumber(new int[]{0, 0}, 0).setUnPunchedCount(0).setLeaveStatistics(new int[]{0, 0, 0, 0, 0})
                .setEmptyState(false, true, true);
    }
}
