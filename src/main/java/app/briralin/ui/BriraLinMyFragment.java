/*
 * Shows the signed-in user's posters as a paged list and lets the user delete them. onCreateView
 * builds the list with a "loading more" footer. onActivityCreated then creates the data list
 * shared with the adapter, requests the first page and binds the image service. Each page runs a
 * search task: onPreExecute marks loading and clears the page buffer, onUpdateProgress buffers
 * every item and starts caching its image, and onPostExecute moves the buffer into the data list
 * and updates the empty, footer and load-state views. Further pages start when the list is
 * scrolled to its end or the service reports a release. Both paths are gated by the loading flag
 * and by page < pageCount.
 */
package app.briralin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.bestbeautiful.BriraLinInfo;
import com.elnoren.mobile.bestbeautiful.ui.BestBeautifulLibImageActivity;
import com.elnoren.mobile.bestbeautiful.ui.BestBeautifulLibImageService;

import app.base.cache.ImageCacheUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import app.common.util.ImageLoader2;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.common.task.TaskCallback2;
import app.lib.util.BitmapUtils;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import app.base.common.input.DialogHelper;
import app.core.data.result.ListResult;
import app.net.ApiUrls;
import app.briralin.BriraLinSearchTask;
import app.core.main.bestlibs.DeleteTask;
import app.mobile.main.loadstate.LoadStateFragment;
import app.mobile.main.loadstate.LoadStateHelper;
import common.util.NetworkUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BriraLinMyFragment extends Fragment implements
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, LoadStateHelper.LoadStateListener, View.OnClickListener {

    /**
     * Key under which the list is registered with the image service, also sent as the "from" extra
     * to the detail screen.
     */
    public static final String SOURCE_MY = "my";

    public static final String GET_NEXT_PAGE_ACTION = "com.superlib.getNextPageAction";

    private LinearLayout noInfoLayout;
    private ListView listView;
    private View footerView;
    private RelativeLayout moreLayout;
    private List<Map<String, BriraLinInfo>> dataList;// 总的数据
    private List<Map<String, BriraLinInfo>> pendingList;//最新的一页的数据
    private BriraLinMyAdapter adapter;

    private LoadStateFragment loadStateFragment;
    private BriraLinSearchTask loadTask;

    private boolean needsReload;// 加载成功后加载状态页已隐藏，再次加载第一页时需要重新挂载
    private LibImageServiceConnection serviceConnection;
    private BestBeautifulLibImageService.LibImageBinder serviceBinder;

    private final String imageSize = "small";

    /**
     * Request code passed to startActivityForResult when opening the detail screen.
     */
    private final int requestCode = 8;

    private ImageLoader imageLoader = ImageLoader2.getInstance();

    private DeleteTask deleteTask;

    /**
     * One-based number of the last page requested; pageCount comes from the last successful
     * result, and loadNextPage advances only while page is below it.
     */
    private int page = 1;
    private int pageCount = 0;
    /**
     * True from a task's onPreExecute until its onPostExecute, so scrolling and the service's
     * release callback do not start a second page request while one runs.
     */
    private boolean loading = false;

    private PageLoadListener retryListener = null;

    /**
     * Set in onAttach and used for the delete dialog, toasts and network checks inside callbacks.
     */
    private Activity activity = null;

    /**
     * Asks for confirmation, then sends a delete request for the poster's id. The result string
     * decides the outcome: one starting with "$" is a success, and every "$" is removed before the
     * toast, so "$Done" shows "Done" and the row is removed. Any other string is shown as the
     * error and the row only redraws. onPreExecute looks the captured item up again with indexOf,
     * so the spinner follows the row even if the list shifted, and it marks no row if the item is
     * gone.
     */
    private DeleteListener deleteListener = new DeleteListener() {
        @Override
        public void confirmDelete(final int position) {
            final Map<String, BriraLinInfo> item = dataList.get(position);
            AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(com.fanzhou.R.string.notice)
                    .setMessage("删除后该作品将不能参加评选，确认是否删除？")
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (NetworkUtils2.isNetworkAvailable(activity)) {
                                // The row is captured when the dialog opens, so later shifts in
                                // the list do not change which row is deleted.
                                final BriraLinInfo info = item.get("briraLinInfo");
                                deleteTask = new DeleteTask();
                                deleteTask.setCallback(new TaskCallback2() {
                                    @Override
                                    public void onPreExecute() {
                                        //数据访问网络，改变position item look
                                        adapter.setSelectedPosition(dataList.indexOf(item));
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onPostExecute(Object result) {
                                        // The result must be a non-null String; a null result
                                        // would throw at startsWith.
                                        String msg = (String) result;
                                        adapter.setSelectedPosition(-1);
                                        if (msg.startsWith("$")) {
                                            msg = msg.replace("$", "");
                                            ToastUtils.show(activity, msg);
                                            //数据删除成功
                                            dataList.remove(item);
                                            //更新集合
                                            if (dataList.size() > 0) {
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                noInfoLayout.setVisibility(View.VISIBLE);
                                                listView.setVisibility(View.GONE);
                                            }
                                            try {
                                                // The deleted poster's order is parsed as an int,
                                                // and orders up to 15 are reported to retryListener
                                                // as order minus one, so "3" reports 2. A
                                                // non-numeric or null order, or a missing
                                                // retryListener, ends in the catch without affecting
                                                // the removal.
                                                int maxOrder = Integer.parseInt(info.getOrders());
                                                if (maxOrder <= 15) {
                                                    //需要刷新当前进度
                                                    retryListener.onLoadProgress(maxOrder - 1);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            //数据删除失败,恢复原界面
                                            ToastUtils.show(activity, msg);
                                            adapter.notifyDataSetChanged();
                                        }

                                    }
                                });
                                // 参数1：作品Id
                                deleteTask.execute(new String[]{String.format(ApiUrls.delMyPosterUrl, info.getId())});
                            } else {
                                ToastUtils.show(activity, "没有连接网络，暂无法删除");
                            }

                        }
                    }).setNegativeButton(R.string.no, null).create();
            dialog.show();
            DialogHelper.getInstance().show(dialog);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views used here already exist, because onCreateView runs before onActivityCreated.
        dataList = new ArrayList<Map<String, BriraLinInfo>>();
        pendingList = new ArrayList<Map<String, BriraLinInfo>>();
        adapter = new BriraLinMyAdapter(getActivity(), dataList);
        adapter.setDeleteListener(deleteListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        loadStateFragment = (LoadStateFragment) LoadStateHelper.attach(
                this, getChildFragmentManager(), R.id.loadStateContainer);
        needsReload = false;
        // The first page is requested before the service is bound, so the list is handed to the
        // service both in onServiceConnected and after each load if the binder has arrived.
        loadPage(false);

        serviceConnection = new LibImageServiceConnection();
        getActivity().bindService(new Intent(getActivity(),
                        BestBeautifulLibImageService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * 最好图书馆为点击图片进入详情页
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The footer view takes the position just past the data, so with 10 rows a tap at position
        // 10 is the footer and is ignored.
        if (position >= dataList.size()) {
            return;
        }
        Intent intent = new Intent(getActivity(), BestBeautifulLibImageActivity.class);
        // Only the row index and the source key are sent, not the item itself.
        intent.putExtra("position", position);
        intent.putExtra("from", SOURCE_MY);
        startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Once the service connects, it gets the current list under SOURCE_MY and a release callback
     * that loads the next page unless a load is already running.
     */
    private class LibImageServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBinder = (BestBeautifulLibImageService.LibImageBinder) service;
            //查询到的数据存入集合
            serviceBinder.putLibs(SOURCE_MY, dataList);
            //监听释放，获取数据
            serviceBinder.setReleaseCallback(SOURCE_MY, new BestBeautifulLibImageService.ReleaseListener() {
                @Override
                public void onReleased() {
                    if (!loading) {
                        loadNextPage();
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //关闭服务
        getActivity().unbindService(serviceConnection);
        cancelLoadTask();
        dataList.clear();
        page = 1;
        pageCount = 0;
        // The callback is detached before cancelling, so the delete task no longer holds the one
        // that updates this fragment's views.
        if (deleteTask != null) {
            deleteTask.setCallback(null);
            if (!deleteTask.isCancelled()) {
                deleteTask.cancel(true);
            }
            deleteTask = null;
        }
    }

    /**
     * 取消异步任务并销毁
     */
    private void cancelLoadTask() {
        // loadTask is set to null only when it was not already cancelled.
        if (loadTask != null) {
            loadTask.setCallback(null);
            if (!loadTask.isCancelled()) {
                loadTask.cancel(true);
                loadTask = null;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.best_libs_my_fragment, null);
        listView = (ListView) view.findViewById(R.id.lvContent);
        noInfoLayout = (LinearLayout) view.findViewById(R.id.llNoInfo);
        //无内容设置点击事件
        noInfoLayout.setOnClickListener(this);
        // The footer's "loading more" indicator stays hidden until onScroll reaches the end;
        // onPostExecute removes the whole footer once the last page is loaded.
        footerView = inflater.inflate(R.layout.listview_footer_more, null);
        moreLayout = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
        moreLayout.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        listView.setFooterDividersEnabled(false);
        return view;
    }

    public static BriraLinMyFragment newInstance() {
        return new BriraLinMyFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The detail screen may return the row it last showed, and the list jumps there; addToGood
        // makes the visible rows redraw.
        if (data != null) {
            int position = data.getIntExtra("position", -1);
            boolean addToGood = data.getBooleanExtra("addToGood", false);
            if (position != -1) {
                listView.setSelection(position);
            }
            if (addToGood) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the empty-state placeholder is handled; a tap forwards to retryListener.onLoadStart
        // and does not reload by itself.
        switch (id) {
            case R.id.llNoInfo:
                if (null != retryListener) {
                    retryListener.onLoadStart();
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer, so more than 1 means at least one data row. The last
        // item is visible when the counts meet: with 10 rows plus the footer (11), first visible 5
        // and 6 visible gives 5 + 6 = 11.
        if (totalItemCount > 1
                && totalItemCount == firstVisibleItem + visibleItemCount) {
            if (!loading) {
                if (NetworkUtils2.isNetworkAvailable(getActivity())) {
                    moreLayout.setVisibility(View.VISIBLE);
                    listView.setFooterDividersEnabled(true);
                    loadNextPage();
                } else {
                    ToastUtils.showNoNetwork(getActivity());
                }
            }
        }
    }

    /**
     * 加载更多
     */
    private void loadNextPage() {
        // With page 2 of 3 this requests page 3; at page 3 it does nothing, so requests never go
        // past pageCount.
        if (page < pageCount) {
            page++;
            // 加载更多的时候把返回的数据添加到总的数据列表中
            loadPage(false);
        }
    }

    /**
     * When refresh is true, the URL's two format arguments are 1 and 1 instead of the current page
     * and 10, and items are inserted at the front of the buffer rather than appended. In both
     * cases onPostExecute appends the whole buffer to the end of dataList.
     */
    public void loadPage(final boolean refresh) {
        loadTask = new BriraLinSearchTask();
        //刷新或加载更多
        String path = refresh ? String.format(ApiUrls.myPostersUrl, 1, 1)
                : String.format(ApiUrls.myPostersUrl, page, 10);
        loadTask.setCallback(new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                // Cleared first so a failed request, which arrives as null, does not leave paging
                // blocked.
                loading = false;
                int resultCount = 0;
                if (result != null) {
                    ListResult lst = (ListResult) result;
                    resultCount = 1;
                    pageCount = lst.getPageCount();
                    // Items buffered in onUpdateProgress join the shown list in one step, followed
                    // by a single redraw.
                    dataList.addAll(pendingList);
                    adapter.notifyDataSetChanged();
                    pendingList.clear();
                    // The empty placeholder is shown only for page 1, so a later page that returns
                    // nothing leaves the rows already shown.
                    if ((pageCount == 0 || dataList.size() <= 0) && page == 1) {
                        //显示无数据
                        noInfoLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        //恢复为有数据
                        if (noInfoLayout.getVisibility() != View.GONE) {
                            noInfoLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }

                        // Reaching the last page drops the footer, so the "loading more" indicator
                        // no longer appears.
                        if (page == pageCount) {
                            listView.removeFooterView(footerView);
                        }
                        //查询到的数据存入集合
                        if (serviceBinder != null) {
                            serviceBinder.putLibs(SOURCE_MY, dataList);
                        }
                    }
                }
                // After a success hides the load-state fragment, needsReload is true, and the next
                // page-1 result reattaches it before showing content or an error.
                if (needsReload && page == 1) {
                    loadStateFragment = (LoadStateFragment) LoadStateHelper
                            .attach(BriraLinMyFragment.this,
                                    getChildFragmentManager(), R.id.loadStateContainer);
                    needsReload = false;
                }
                if (resultCount != 0) {
                    loadStateFragment.showContent(getChildFragmentManager());
                    needsReload = true;
                } else {
                    // The error text adds a no-network line when the device is offline, so the
                    // user can tell that apart from a server failure.
                    if (NetworkUtils2.isNetworkAvailable(activity)) {
                        loadStateFragment.showError(getString(R.string.retry_load),
                                0);
                    } else {
                        loadStateFragment.showError(
                                getString(R.string.message_no_network)
                                        + "\n" + getString(R.string.retry_load),
                                0);
                    }
                }

            }

            // Each result is one map holding a poster under "briraLinInfo"; its image download
            // starts right away, before the page finishes.
            @SuppressWarnings("unchecked")
            @Override
            public void onUpdateProgress(Object result) {
                if (result != null) {
                    if (refresh) {
                        pendingList.add(0, (Map<String, BriraLinInfo>) result);
                    } else {
                        pendingList.add((Map<String, BriraLinInfo>) result);
                    }
                    //下载图片保存
                    BriraLinInfo info = (BriraLinInfo) ((Map<?, ?>) result).get("briraLinInfo");
                    loadImage(info);
                }
            }

            @Override
            public void onPreExecute() {
                // Clearing here drops items left in the buffer by a cancelled task before the new
                // page's items arrive.
                loading = true;
                pendingList.clear();
            }
        });
        loadTask.execute(new String[]{path});
    }

    @Override
    public void onReload() {
        loadStateFragment.showState(null, 0);
        //加载数据时，取消之前的请求数据
        cancelLoadTask();
        loadPage(false);
    }

    /**
     * 设置自定义重试监听事件
     */
    public void setRetryListener(PageLoadListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * 下载图片
     */
    private void loadImage(BriraLinInfo item) {
        // Downloads only when the cache file is missing, saving it at the path the adapter reads.
        // It then redraws the list so the adapter finds the file; a failed download (null bitmap)
        // leaves the default image in place.
        String url = item.getImageUrl();
        if (!StringUtils2.isEmpty(url)) {
            // 获取对应的缓存路径
            url = url.replace("{type}", imageSize);
            final String cachePath = ImageCacheUtils.getCachePath(url, imageSize);
            if (!StringUtils2.isEmpty(cachePath) && !new File(cachePath).exists()) {
                imageLoader.loadImage(url, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // 如果下载返回失败,直接返回
                        if (loadedImage != null) {
                            //保存到缓存路径中
                            BitmapUtils.saveBitmap(loadedImage, cachePath);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * 删除图片监听类
     */
    interface DeleteListener {

        /**
         * Called by the adapter with the tapped row's position; the implementation in
         * deleteListener captures the item at that position when the dialog opens.
         */
        void confirmDelete(int position);
    }
}
