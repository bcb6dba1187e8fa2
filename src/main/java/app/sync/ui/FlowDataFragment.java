/*
 * Shows a paged list of flow items fetched through AudioUploadTask.loadFlowData and kept in the
 * JSONArray dataList, which the FlowDataAdapter renders directly. Pull-to-refresh reloads page 0,
 * reaching the end of the list appends the next page, and a 30-second Timer posts to the handler,
 * which polls for the page after the rows already loaded. Every request reads its credentials from
 * host.getMessage(), so nothing is fetched until a host with a message bundle is set. The loading
 * flag keeps one request in flight, and pageNumber is stepped back when a page request is dropped,
 * empty or failed. Selected rows are tracked by index and reported to the host as a list of
 * VoiceNoteItem objects.
 */
package app.sync.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.views.pullToRefreshRecyclerView.PullToRefreshRecyclerView;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import app.sync.ui.adapter.FlowDataAdapter;
import core.widget.refresh.LoadMoreFooterView;
import core.widget.refresh.footer.base.LoadMoreFooter2;
import core.widget.refresh.listener.RefreshListener;
import app.data.AudioUploadTask;
import app.net.HttpCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class FlowDataFragment extends Fragment {
    public View rootView;
    public InteractPanel.InteractHost host;
    public PullToRefreshRecyclerView listView;
    public FlowDataAdapter adapter;
    public AudioUploadTask questionApi;
    /**
     * Rows per server page as the paging math in the handler assumes; it is also passed to the
     * list as its load-more count.
     */
    public static int pageSize = 20;
    /**
     * Zero-based index of the page being requested; callers bump it before requestData, and it is
     * decremented again when that request is skipped, returns no rows, or fails.
     */
    public int pageNumber = 0;
    public boolean needsReload = false;
    public JSONArray dataList = new JSONArray();
    public RefreshListener refreshListener;
    /**
     * Indices into dataList of the rows the user has selected; cleared on a successful non-empty
     * reload because the indices then point at new rows.
     */
    public Set<Integer> selectedPositions = new HashSet<>();
    public Timer timer;
    public TimerTask timerTask;
    /**
     * True while a loadFlowData call is outstanding; requestData returns early while it is set.
     */
    public boolean loading = false;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment; the timer thread only posts message 1 here, so the poll and its view updates
     * happen on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // periodic poll: continue after the loaded pages, or reload when nothing is loaded
            if (dataList != null && dataList.size() > 0) {
                // Finds the index of the last page already held, then moves one past it. With
                // pageSize 20, 40 rows give 40/20-1 = 1 and then 2; 45 rows give 45/20 = 2 and
                // then 3.
                if (dataList.size() % pageSize == 0) {
                    pageNumber = dataList.size() / pageSize - 1;
                } else {
                    pageNumber = dataList.size() / pageSize;
                }
                pageNumber++;
                requestData(false);

            } else {
                // With no rows held, a poll acts as a full reload from page 0.
                pageNumber = 0;
                requestData(true);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionApi = new AudioUploadTask(getActivity());

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept across onDestroyView and onCreateView, so the list and its data
        // survive; on reuse only the poll timer is restarted, and only while the page is visible
        // to the user.
        if (rootView != null){
            if (getUserVisibleHint()){
                startTimer();
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_flow_data,container,false);
        listView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.scroll_data_list);
        setupList();
        pageNumber = 0;
        // First load of page 0 as a reload; it is skipped silently if no host is set yet.
        requestData(true);

        startTimer();

        return rootView;
    }

    /**
     * Wires up the list widget: refresh resets to page 0 and reloads, load-more advances
     * pageNumber and appends, and the adapter is handed dataList itself, so in-place edits to that
     * array appear after the notify calls.
     */
    private void setupList(){
        refreshListener = new RefreshListener() {


            @Override
            public void onRefresh() {
                pageNumber = 0;
                requestData(true);
            }

            @Override
            public void onLoadMore() {
                pageNumber++;
                requestData(false);
            }

        };
        SharedPreferences prefrence = getActivity().getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        // Empty string when no user id is stored.
        String userId = prefrence.getString("login_user_id", "");
        adapter = new FlowDataAdapter(getActivity(), dataList,userId ,new FlowDataAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean isSelected, int position) {
                // Selection is kept twice: as an index in selectedPositions and as the isSeleced
                // flag inside the row's data object, where the adapter can read it when it rebinds
                // the row.
                if (isSelected){
                    selectedPositions.add(position);
                } else {
                    selectedPositions.remove(position);
                }
                JSONObject item = dataList.getJSONObject(position);
                JSONObject itemData = item.getJSONObject("data");
                itemData.put("isSeleced",isSelected);
                item.put("data",itemData);
                dataList.set(position,item);

                adapter.notifyItemChanged(position);
                // Rebuilds the whole selection on every change by parsing each selected row's data
                // object into a VoiceNoteItem; the order follows HashSet iteration, not the order
                // in which rows were picked.
                List selectedData = new ArrayList();
                if (selectedPositions != null){
                    for (int item2:selectedPositions) {
                        VoiceNoteItem note = JSON.parseObject(dataList.getJSONObject(item2).getJSONObject("data").toJSONString(),VoiceNoteItem.class);
                        selectedData.add(note);
                    }
                }
                host.onNotesSelected(selectedData);
            }
        });

        LoadMoreFooter2 loadMoreFooter = new LoadMoreFooterView(getActivity(), listView.getRecyclerView());
        loadMoreFooter.setLoadingText(getResources().getString(com.selnevio.recordereditor.R.string.loading));
        loadMoreFooter.setLoadingHeight(100);
        listView.setLoadMoreCount(pageSize);
        listView.setLoadMoreFooter(loadMoreFooter);

        listView.setSwipeEnable(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);

        listView.setRefreshListListener(refreshListener);

        // Called by the list when the next page is wanted; delegates to onLoadMore, which
        // increments pageNumber before the request.
        listView.setPagingableListener(new PullToRefreshRecyclerView.PagingableListener() {
            @Override
            public void onLoadNextPage() {
                if (refreshListener != null) {
                    refreshListener.onLoadMore();
                }

            }
        });

        listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNumber = 0;
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });

        View noDataView = View.inflate(getActivity(), R.layout.no_data_tip_layout, null);
        listView.setEmptyView(noDataView);

        listView.setLoadmoreString(getResources().getString(R.string.loading));
        listView.setAdapter(adapter);
    }

    /**
     * Loads page pageNumber and, on success, replaces dataList when isReload is set or appends to
     * it otherwise. It does nothing if host or its message bundle is null, and helpPass falls back
     * to codeStr when empty.
     */
    private void requestData(final boolean isReload){
        if (host != null){
            Bundle params = host.getMessage();
            if (params != null){
                String helpPass = params.getString("helpPass");
                String codeStr = params.getString("codeStr");
                int userType = params.getInt("userType");

                if (TextUtils.isEmpty(helpPass)){
                    helpPass = codeStr;
                }

                // A request is already running, so the increment the caller made for a page load
                // is undone and the next attempt asks for the same page; reloads have set
                // pageNumber to 0 and need no undo.
                if (loading){
                    if (!isReload){
                        pageNumber--;
                    }
                    return;
                }
                loading = true;
                questionApi.loadFlowData(userType, pageNumber , 3 ,helpPass, new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        if (data != null){
                            JSONArray result = data.getJSONArray("data");
                            boolean isHasContent = false;
                            // For example, a reload that returns 20 rows replaces the list and
                            // clears the selection, while a load-more that returns 20 rows grows a
                            // 20-row list to 40.
                            if (result != null && result.size() > 0){
                                if (isReload){
                                    selectedPositions.clear();
                                    dataList.clear();
                                    dataList.addAll(result);
                                } else {
                                    dataList.addAll(result);
                                }
                                isHasContent = true;
                            } else {
                                // An empty page on load-more shows a toast and steps pageNumber
                                // back, so the next load-more asks for the same page again. An
                                // empty reload leaves the old rows in place and still passes true
                                // to onLoadFinished.
                                if (!isReload){
                                    Toast.makeText(getActivity(),"已经是最后一行！",Toast.LENGTH_SHORT).show();
                                    pageNumber--;
                                } else {
                                    isHasContent = true;
                                }

                            }
                            adapter.notifyDataSetChanged();
                            listView.completeRefresh();
                            listView.completeLoadMore();
                            listView.onLoadFinished(isHasContent, false);
                            listView.setEnabled(true);
                            listView.setLastPosition(dataList.size() - 1);


                            // The loading flag is cleared when any response or an error arrives.
                            loading = false;

                            // Reports the current row count to the host under flowDataOffset after
                            // each non-null response.
                            Bundle callMsg = new Bundle();
                            callMsg.putInt("flowDataOffset",dataList.size());
                            host.updateMessage(callMsg);
                        } else {
                            // A null body ends the request without touching the rows or
                            // pageNumber.
                            loading = false;
                            listView.completeRefresh();
                            listView.completeLoadMore();
                        }
                    }

                    @Override
                    public void onError(String errString) {
                        loading = false;
                        // A failed page load rolls back pageNumber so the same page is requested
                        // next time.
                        if (!isReload){
                            pageNumber--;
                        }
                        listView.completeRefresh();
                        listView.completeLoadMore();
                    }
                });
            }
        }
    }

    /**
     * Replaces any running timer, then fires the first poll after 30 s and another every 30 s
     * after that; each tick only posts message 1 to the handler.
     */
    private void startTimer(){
        stopTimer();
        if (timer == null){
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            };
            timer.schedule(timerTask,30 * 1000,30 * 1000);
        }

    }

    private void stopTimer(){
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        if (timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void setHost(InteractPanel.InteractHost host){
        this.host = host;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Polling runs only while the page is visible and its view exists; hiding the page stops
        // the timer and resets needsReload.
        if (rootView != null && !needsReload && isVisibleToUser) {
            startTimer();
        } else if (!isVisibleToUser){
            needsReload = false;
            stopTimer();
        }
    }

    @Override
    public void onDestroyView() {
        stopTimer();
        // Drops a poll the timer has already queued so it cannot run after the view is torn down.
        handler.removeMessages(1);
        super.onDestroyView();
    }
}
