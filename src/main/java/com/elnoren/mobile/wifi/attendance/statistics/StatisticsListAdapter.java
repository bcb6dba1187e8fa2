package com.elnoren.mobile.wifi.attendance.statistics;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.mobile.wifi.apiresponse.StatisticsListResponse;

import java.util.ArrayList;
import java.util.List;

import app.main.base.net.ApiClient;
import app.main.module.attendance.api.PunchApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An attendance statistics list: its header first, then one row of text an entry.
 */
public class StatisticsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final View header;
    public final List<String> rows = new ArrayList<>();

    public StatisticsListAdapter(View header) {
        this.header = header;
    }

    /**
     * Shows the department's entries of the kind (leave 1, go out 2, overtime 3, late 4, leave
     * early 5) on the day of time.
     */
    public void load(int type, long time, int deptId) {
        ApiClient.forBaseUrl(PunchApi.HOST).create(PunchApi.class)
                .queryStatisticsList(type, DateUtils.formatDate(time), deptId)
                .enqueue(new Callback<StatisticsListResponse>() {
                    @Override
                    public void onResponse(Call<StatisticsListResponse> call, Response<StatisticsListResponse> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                            // Retrofit answers on the main thread only on Android's own VM.
                            header.post(() -> showEntries(response.body().getData()));
                        }
                    }

                    @Override
                    public void onFailure(Call<StatisticsListResponse> call, Throwable t) {
                    }
                });
    }

    private void showEntries(List<StatisticsListResponse.Entry> entries) {
        rows.clear();
        for (StatisticsListResponse.Entry entry : entries) {
            rows.add(entry.getName() + "  " + entry.getTime());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = header;
        if (viewType == 1) {
            view = new TextView(parent.getContext());
            view.setPadding(32, 24, 32, 24);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position > 0) {
            ((TextView) holder.itemView).setText(rows.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        return rows.size() + 1;
    }
}
