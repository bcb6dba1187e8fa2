/*
 * Shows the newest posters in a pull-to-refresh grid, fetched page by page through a background
 * search task whose URL is built from pageNo and PAGE_SIZE. The task reports each entry through
 * onUpdateProgress into pendingItems. onPostExecute merges that batch into libs, clearing libs
 * first on a refresh, then redraws the adapter and caches images to disk. libs is one list object
 * shared by the adapter and by the bound image service, whose release callback can also request
 * the next page. A connectivity receiver cancels the running task once both networks drop. A
 * handler switches the load-state view between content and a retry error after a plain first-page
 * load.
 */
package app.briralin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.bestbeautiful.BriraLinInfo;
import com.elnoren.mobile.bestbeautiful.ui.BestBeatifulLibSearchActivity;
import com.elnoren.mobile.bestbeautiful.ui.BestBeautifulLibImageActivity;
import com.elnoren.mobile.bestbeautiful.ui.BestBeautifulLibImageService;
import com.fanzhou.widget.PullToRefreshBase;
import com.fanzhou.widget.PullToRefreshGridView;
import com.fanzhou.widget.PullToRefreshView;

import app.base.cache.ImageCacheUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import app.common.util.ImageLoader2;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.common.task.TaskCallback;
import app.lib.util.BitmapUtils;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import common.log.Logger;
import app.core.data.result.ListResult;
import common.util.NetworkUtils2;
import app.net.ApiUrls;
import app.briralin.BriraLinSearchTask;
import app.mobile.main.loadstate.LoadStateFragment;
import app.mobile.main.loadstate.LoadStateHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class LibsNewFragment extends Fragment
        implements View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, LoadStateHelper.LoadStateListener, PullToRefreshView.OnHeaderRefreshListener,
        TaskCallback, PullToRefreshBase.OnRefreshListener {
    /**
     * Used both as the page size in the request URL and in the hasMore calculation.
     */
    public static final int PAGE_SIZE = 15;
    /**
     * Key under which libs and the release callback are registered with the image service. It is
     * also sent as "from" to the image activity.
     */
    public static final String SORT_NEWEST = "newest";

    public GridView gridView = null;

    public BriraLinAdapter adapter = null;

    public EditText searchBox = null;

    public Activity activity = null;
    public ImageView leftIcon = null;

    public ImageView rightIcon = null;
    public FrameLayout loadStateContainer = null;

    public LoadStateFragment loadStateView;

    public BriraLinSearchTask loadTask = null;

    /**
     * 1-based page last requested. Refresh, reload and onDestroy reset it to 1, and it is
     * overwritten by the page number in each successful result.
     */
    public int pageNo = 1;

    public int totalPage = 0;

    public NetworkReceiver networkReceiver;

    public ImageLoader imageLoader = ImageLoader2.getInstance();//图片载入工具
    /**
     * Must equal the adapter's imageSize, otherwise the files written by cacheImages are not the
     * ones the adapter reads.
     */
    public String imageType = "small";//图片的格式大小

    public int pendingCount = 0;
    public int lastCount = 0;
    public boolean hasMore = false;
    /**
     * True from onPreExecute until onPostExecute or network loss. While set, loadNextPage and the
     * release callback start no further load.
     */
    public boolean loading = false;
    public ArrayList<Map<String, BriraLinInfo>> libs;

    public Fragment loadStateFragment;
    public boolean firstLoad = true;
    /**
     * Set by a pull or header refresh and cleared when that load ends. While set, a successful
     * batch replaces libs instead of being appended.
     */
    public AtomicBoolean refreshing = new AtomicBoolean(false);
    public View loadMoreView = null;
    public TextView loadingText = null;
    public ProgressBar progressBar = null;
    /**
     * Set when the grid is scrolled to its end. It shows the footer loading view during that load
     * and is cleared in onPostExecute.
     */
    public boolean loadingMore = false;
    public PullToRefreshGridView pullRefreshGrid = null;
    public ImageServiceConnection serviceConnection;


    public BestBeautifulLibImageService.LibImageBinder imageService;

    /**
     * On connect, gives the service the shared libs list and registers a callback that fetches the
     * next page.
     */
    public class ImageServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            imageService = (BestBeautifulLibImageService.LibImageBinder) service;
            imageService.putLibs(SORT_NEWEST, libs);
            imageService.setReleaseCallback(SORT_NEWEST, new BestBeautifulLibImageService.ReleaseListener() {

                @Override
                public void onReleased() {
                    // Uses totalPage rather than hasMore: with pageNo 2 and totalPage 5 it
                    // requests page 3. It does nothing while a load is running.
                    if (!loading) {
                        if (pageNo < totalPage) {
                            pageNo++;
                            loadPage();
                        }
                    }
                }
            });

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    }

    /**
     * Reacts to connectivity broadcasts. It only acts when both the mobile and the wifi info exist
     * and neither is connected.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        public final String TAG = NetworkReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mobNetInfo = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // A connected network needs no action. The second test requires both infos to be
            // non-null, so a device lacking one network type never takes the lost-network branch.
            if ((mobNetInfo != null && mobNetInfo.isConnected())
                    || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
            } else if (mobNetInfo != null && !mobNetInfo.isConnected()
                    && wifiNetInfo != null && !wifiNetInfo.isConnected()) {
                notifyPosition(R.string.message_no_network);
                if (loadTask != null) {
                    if (!loadTask.isCancelled()) {
                        loadTask.cancel(true);
                        // Clearing the callback detaches the cancelled task from this fragment.
                        // loading is reset by hand below because onPostExecute is not relied on
                        // for this task.
                        loadTask.setCallback((TaskCallback) null);
                    }
                }
                loading = false;
                if (refreshing.get()) {
                    pullRefreshGrid.onRefreshComplete();
                    refreshing.set(false);
                }
            }
        }
    }

    public LibsNewFragment() {
        Logger.debug("dev", "new new  newn new ");
    }

    public final int MSG_RETRY = 1;
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Also sets firstLoad back to true, so the next initLoadState attaches a fresh
                // load-state fragment.
                case MSG_SHOW_LOAD:
                    loadStateView.showContent(getChildFragmentManager());
                    firstLoad = true;
                    break;
                case MSG_RETRY:
                    // The no-network text is added to the retry message only when the network is
                    // actually unavailable.
                    if (NetworkUtils2.isNetworkAvailable(activity)) {
                        loadStateView.showError(getString(R.string.retry_load), 0);
                    } else {
                        loadStateView.showError(getString(R.string.message_no_network) + "\n"
                                + getString(R.string.retry_load), 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    public final int MSG_SHOW_LOAD = 2;

    private void initLoadState() {
        // Attaches into loadStateContainer only once per firstLoad cycle, so repeated calls reuse
        // the same load-state view.
        if (firstLoad) {
            loadStateFragment = LoadStateHelper.attach(this, getChildFragmentManager(),
                    R.id.loadStateContainer);
            loadStateView = (LoadStateFragment) loadStateFragment;
            firstLoad = false;
        }
    }

    /**
     * 取消加载
     */
    private void cancelTask() {
        // Cancels and detaches a running task, then drops the reference so later checks see no
        // task.
        if (loadTask != null) {
            if (!loadTask.isCancelled()) {
                loadTask.cancel(true);
                loadTask.setCallback((TaskCallback) null);
            }
            loadTask = null;
        }
    }

    private void cacheImages() {
        // Walks the whole list after every load. Files that already exist are only checked, and
        // entries with no URL or no cache path are skipped.
        if (libs.size() <= 0) {
            return;
        }
        for (int i = 0; i < libs.size(); i++) {
            BriraLinInfo lib = libs.get(i).get("briraLinInfo");
            final String libUrl = lib.getImageUrl();
            if (!StringUtils2.isEmpty(libUrl)) {
                String url = libUrl.replace("{type}", imageType);
                final String cachePath = ImageCacheUtils.getCachePath(url, imageType);
                if (StringUtils2.isEmpty(cachePath)) {

                } else if (!(new File(cachePath).exists())) {
                    // The download is asynchronous. Each bitmap is saved to the path the adapter
                    // will read.
                    imageLoader.loadImage(url, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                            if (loadedBitmap != null) {
                                BitmapUtils.saveBitmap(loadedBitmap, cachePath);
                                // The adapter reads pictures only from disk, so it must redraw
                                // after each file is written.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * 加载数据
     */
    private void loadPage() {
        // ApiUrls.newPostersUrl must take the page number and then the page size as its two
        // format arguments.
        String url = String.format(ApiUrls.newPostersUrl, pageNo, PAGE_SIZE);
        Logger.debug("最新   ", url);
        // The fragment is the callback, so the TaskCallback methods below receive this task's
        // events.
        loadTask = new BriraLinSearchTask();
        loadTask.setCallback(this);
        loadTask.execute(new String[]{url});
    }

    /**
     * 加载下一页的数据
     */
    private void loadNextPage() {
        // Requests the next page only when idle, when the last result reported more, and when
        // online. If offline, pageNo stays unchanged. If the fetch fails, onPostExecute steps
        // pageNo back.
        if (!loading && hasMore) {
            if (NetworkUtils2.isNetworkAvailable(activity)) {
                pageNo++;
                loadPage();
            }
        }
    }

    /**
     * 注册网络监听器
     */
    private void registerNetworkReceiver() {
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        // Registered on the stored activity, and unregisterNetworkReceiver uses that same
        // activity.
        activity.registerReceiver(networkReceiver, filter);
    }

    /**
     * 取消监听器
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            // Skipped if registration never happened.
            activity.unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load-state view is attached before any load, so the handler messages sent by
        // onPostExecute have a view to act on.
        initLoadState();
        // libs is created before the adapter and the service binding because both keep this same
        // list object.
        libs = new ArrayList<>();
        adapter = new BriraLinAdapter(getActivity(), libs);
        gridView.setAdapter(adapter);

        if (NetworkUtils2.isNetworkAvailable(activity)) {
            loadPage();
        } else {
            // When offline, the error is posted to the view's queue, so it runs after this
            // callback returns.
            getView().post(new Runnable() {

                @Override
                public void run() {
                    loadStateView.showError(
                            getString(R.string.message_no_network) + "\n"
                                    + getString(R.string.retry_load), 0);
                }
            });
        }
        registerNetworkReceiver();
        serviceConnection = new ImageServiceConnection();
        // BIND_AUTO_CREATE creates the service if needed, and onServiceConnected then hands it
        // libs.
        getActivity().bindService(new Intent(getActivity(), BestBeautifulLibImageService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Passed to startActivityForResult. onActivityResult handles any result that carries data
     * without comparing the codes.
     */
    public int requestCode = 2;
    public LibsPublishFragment.ErrorListener2 callback = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // Defaults to the current selection, so a missing extra causes no scroll.
            int position = data.getIntExtra("position", gridView.getSelectedItemPosition());
            if (position != gridView.getSelectedItemPosition()) {
                gridView.setSelection(position);
            }

            boolean addToGood = data.getBooleanExtra("addToGood", false);
            if (addToGood) {
                // Only redraws from the shared list; nothing is fetched again.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the network checks and for receiver registration and unregistration.
        this.activity = activity;
        // The host activity must implement LibsPublishFragment.ErrorListener2, or this cast throws.
        this.callback = (LibsPublishFragment.ErrorListener2) activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etSearch:
                // The search box is not focusable, so a tap opens the search screen instead of the
                // keyboard.
                Intent searchIntent = new Intent(activity, BestBeatifulLibSearchActivity.class);
                searchIntent.putExtra("channel", 7);
                startActivity(searchIntent);
                activity.overridePendingTransition(R.anim.alpha_in, R.anim.hold);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.best_beautiful_libs_new_or_search_content, null);
        searchBox = (EditText) view.findViewById(R.id.etSearch);
        loadMoreView = view.findViewById(R.id.rlWaitMore);
        // Without this, tapping would focus the box for typing instead of reaching onClick.
        searchBox.setFocusable(false);
        searchBox.setOnClickListener(this);
        searchBox.setOnEditorActionListener(this);
        loadStateContainer = (FrameLayout) view.findViewById(R.id.loadStateContainer);
        pullRefreshGrid = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
        gridView = (GridView) view.findViewById(R.id.gridview);
        gridView.setOnItemClickListener(this);
        // Scroll and refresh events are taken from the pull-to-refresh wrapper, not from the inner
        // grid.
        pullRefreshGrid.setOnScrollListener(this);
        pullRefreshGrid.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterNetworkReceiver();
        // Unbinding needs the connection object created in onActivityCreated.
        getActivity().unbindService(serviceConnection);

        cancelTask();
        pageNo = 1;
        totalPage = 0;
        // Clears the list object shared with the adapter and the image service, so both see it
        // empty too.
        libs.clear();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both branches are empty, so every editor action is consumed by returning true.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || event != null && event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
        } else {
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), BestBeautifulLibImageActivity.class);
        // The position indexes libs, the same list the image service holds under SORT_NEWEST.
        intent.putExtra("position", position);
        intent.putExtra("from", SORT_NEWEST);
        startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Runs when a load finishes. data is null on failure, and then a failed later page is stepped
     * back so it is requested again.
     */
    @Override
    public void onPostExecute(Object data) {
        loading = false;
        if (loadingMore) {
            loadMoreView.setVisibility(View.GONE);
            loadingMore = false;
        }
        if (data != null) {
            ListResult retData = (ListResult) data;
            // Paging values from the server replace the local ones.
            pageNo = retData.getPage();
            totalPage = retData.getPageCount();
            int totalCount = retData.getTotal();
            // Example: 40 total on page 2 gives 40 > 30, so there is more; on page 3 it gives 40 >
            // 45, so there is not.
            if (totalCount > pageNo * PAGE_SIZE) {
                hasMore = true;
            } else {
                hasMore = false;
            }
        }

        if (pendingItems != null && pendingItems.size() > 0) {
            if (refreshing.get()) {
                // A refresh clears the list in place rather than making a new one, so the
                // adapter's and the service's references stay valid.
                libs.clear();
            }
            libs.addAll(pendingItems);
            if (imageService != null) {
                imageService.putLibs(SORT_NEWEST, libs);
            }
            adapter.notifyDataSetChanged();
        } else if (pendingItems != null && pendingItems.size() == 0) {
            if (refreshing.get()) {
                ToastUtils.show(activity, getString(R.string.message_no_network));
            }
        }
        // Runs on every completion, failures included.
        cacheImages();
        pendingItems = null;
        // Load-state messages go out only for a plain first-page load, not for a refresh.
        if (pageNo == 1 && !loadingMore && !refreshing.get()) {
            initLoadState();
            int msg;
            if (data != null) {
                msg = MSG_SHOW_LOAD;
            } else {
                msg = MSG_RETRY;
            }
            handler.obtainMessage(msg).sendToTarget();
        }
        if (data == null && pageNo > 1) {
            // A failed later page is stepped back: if page 3 fails, pageNo returns to 2 and the
            // next scroll asks for page 3 again. A failed page 1 stays at 1.
            pageNo--;
        }
        if (refreshing.get()) {
            pullRefreshGrid.onRefreshComplete();
            refreshing.set(false);
        }
    }

    @Override
    public void onPreExecute() {
        // A fresh batch per load, so onUpdateProgress collects only this load's entries.
        pendingItems = new ArrayList<Map<String, BriraLinInfo>>();
        loading = true;
        if (loadingMore) {
            loadMoreView.setVisibility(View.VISIBLE);
        }
    }

    public ArrayList<Map<String, BriraLinInfo>> pendingItems = null;

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Unlike onRefresh, this does not cancel a running task first. Both restart at page 1 with
        // refreshing set, so the result replaces libs.
        loadingMore = false;
        totalPage = 0;
        refreshing.set(true);
        pageNo = 1;
        loadPage();
    }

    @Override
    public void onRefresh() {
        // Cancels any running load first so its results cannot mix with the refreshed first page.
        cancelTask();
        loadingMore = false;
        totalPage = 0;
        refreshing.set(true);
        pageNo = 1;
        loadPage();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastVisibleIndex = view.getLastVisiblePosition();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Fires when scrolling stops with the last cell visible.
            if (lastVisibleIndex == view.getCount() - 1) {
                loadingMore = true;
                loadNextPage();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onUpdateProgress(final Object data) {
        // Only Map values are kept, and only between onPreExecute and onPostExecute, while
        // pendingItems exists. The cast assumes String keys mapped to BriraLinInfo.
        if (data != null && data instanceof Map) {
            if (pendingItems != null) {
                pendingItems.add((Map<String, BriraLinInfo>) data);
            }
        }
    }

    @Override
    public void onReload() {
        // Restarts at page 1 with refreshing cleared, so results are appended to libs and the
        // load-state messages fire.
        pageNo = 1;
        totalPage = 0;
        loadingMore = false;
        refreshing.set(false);
        loadPage();
    }

    public void setErrorListener(LibsPublishFragment.ErrorListener2 callback) {
        // Replaces the listener taken from the host activity in onAttach.
        this.callback = callback;
    }

    public static LibsNewFragment newInstance() {
        return new LibsNewFragment();
    }

    private void notifyPosition(int position) {
        if(callback != null){
            // The value passed is a string resource id, as NetworkReceiver shows.
            callback.onError(position);
        }
    }
}
