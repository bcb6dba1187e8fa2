/*
 * Backs a RecyclerView with one fixed header view at position 0 and a row of text per entry after
 * it. load and loadPunchRecords fetch from PunchApi and format each entry into a string.
 * showEntries then replaces all rows and tells a known header type whether the list is empty or
 * failed. getItemCount is rows plus one, so the header shows even with no rows.
 */
package com.elnoren.mobile.wifi.attendance.statistics;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.mobile.wifi.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.wifi.apiresponse.StatisticsListResponse;
import com.elnoren.mobile.wifi.bean.PunchRecord;
import com.elnoren.mobile.wifi.widget.DSHeaderView;
import com.elnoren.mobile.wifi.widget.LateEarlyHeaderView;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.attendance.punch.PunchUtils;
import app.main.base.net.ApiClient;
import app.main.module.attendance.api.PunchApi;
import app.main.util.HashUtils;
import core.app.lib.common.url.ClassUrlFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An attendance statistics list: its header first, then one row of text an entry.
 */
public class StatisticsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The same instance is returned as the item view of the header holder, so whatever the caller
     * set on it survives reloads.
     */
    public final View header;
    /**
     * Formatted row texts, replaced as a whole on every answer.
     */
    public final List<String> rows = new ArrayList<>();

    public StatisticsListAdapter(View header) {
        this.header = header;
    }

    /**
     * Shows the department's entries of the kind (leave 1, go out 2, overtime 3, late 4, leave
     * early 5, not punched 6) on the day of time.
     */
    public void load(int type, long time, int deptId) {
        // The day is sent as DateUtils.formatDate of the millisecond time; the department id goes
        // unchanged.
        ApiClient.forBaseUrl(PunchApi.HOST).create(PunchApi.class)
                .queryStatisticsList(type, DateUtils.formatDate(time), deptId)
                .enqueue(new Callback<StatisticsListResponse>() {
                    @Override
                    public void onResponse(Call<StatisticsListResponse> call, Response<StatisticsListResponse> response) {
                        List<String> entries = new ArrayList<>();
                        boolean success = response.isSuccessful() && response.body() != null && response.body().isSuccess();
                        if (success) {
                            for (StatisticsListResponse.Entry entry : response.body().getData()) {
                                // Example: name "Li Hua" and time "09:12" give the row "Li Hua
                                // 09:12", with two spaces between them.
                                entries.add(entry.getName() + "  " + entry.getTime());
                            }
                        }
                        // A successful but empty answer shows no rows without an error; any failed
                        // answer also clears the old rows.
                        showEntries(entries, !success);
                    }

                    @Override
                    public void onFailure(Call<StatisticsListResponse> call, Throwable t) {
                        showEntries(new ArrayList<>(), true);
                    }
                });
    }

    /**
     * Shows the department's punch records of the day of time, asked for as the punch service
     * asks for the user's own, signed.
     */
    public void loadPunchRecords(long time, int deptId) {
        // Both strings come from the same millisecond time: clockinDate the day, datetime the day
        // with its time.
        String clockinDate = DateUtils.formatDate(time);
        String datetime = DateUtils.formatDateTime(time);
        // Needs a logged-in account, as the chain has no null check.
        String uid = AccountManager.getInstance().getAccount().getPuid();
        // The keys stay in this fixed order inside brackets. With deptId 7 the string runs
        // "[clockinDate=…][datetime=…][deptId=7][sign=officeApp][uid=…]". Changing the order or
        // text changes the hash below.
        String params = "[clockinDate=" + clockinDate + "]" + "[datetime=" + datetime + "]" + "[deptId=" + deptId
                + "]" + "[sign=officeApp]" + "[uid=" + uid + "]";
        // enc hashes the parameter string with PunchUtils' sign key appended. buildUrl receives
        // the same deptId, uid, clockinDate and datetime alongside enc.
        String enc = HashUtils.hash(params + PunchUtils.getSignKey());
        ApiClient.forBaseUrl(PunchApi.HOST).create(PunchApi.class)
                .queryPunchRecords(ClassUrlFactory.buildUrl(String.valueOf(deptId), uid, clockinDate, datetime, enc))
                .enqueue(new Callback<PunchRecordResponse>() {
                    @Override
                    public void onResponse(Call<PunchRecordResponse> call, Response<PunchRecordResponse> response) {
                        List<String> entries = new ArrayList<>();
                        boolean success = response.isSuccessful() && response.body() != null && response.body().isSuccess();
                        if (success) {
                            for (PunchRecord record : response.body().getData().getClockinList()) {
                                // A punch row shows the punching user's uid and the record's
                                // datetime text.
                                entries.add(record.getUid() + "  " + record.getDatetime());
                            }
                        }
                        showEntries(entries, !success);
                    }

                    @Override
                    public void onFailure(Call<PunchRecordResponse> call, Throwable t) {
                        showEntries(new ArrayList<>(), true);
                    }
                });
    }

    /**
     * Shows the rows; a header that has an empty state shows wf_no_data over no rows, or
     * wf_data_error when the answer failed, and fills the list's height then.
     */
    private void showEntries(List<String> entries, boolean hasError) {
        // Clearing and refilling before notifyDataSetChanged makes the adapter report the new
        // count in the same pass.
        rows.clear();
        rows.addAll(entries);
        notifyDataSetChanged();
        // The three arguments are: has rows, is empty, failed. Other header types, like a plain
        // TextView, get no empty state.
        if (header instanceof DSHeaderView) {
            ((DSHeaderView) header).setEmptyState(!rows.isEmpty(), rows.isEmpty(), hasError);
        } else if (header instanceof LateEarlyHeaderView) {
            ((LateEarlyHeaderView) header).setEmptyState(!rows.isEmpty(), rows.isEmpty(), hasError);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is type 0, so the header is the one holder of that type.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = header;
        // Row holders get a fresh TextView with raw-pixel padding; type 0 reuses the header.
        if (viewType == 1) {
            view = new TextView(parent.getContext());
            view.setPadding(32, 24, 32, 24);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows are shifted by the header: position 3 shows rows.get(2).
        if (position > 0) {
            ((TextView) holder.itemView).setText(rows.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the header, so zero rows still give a count of 1.
        return rows.size() + 1;
    }
}
