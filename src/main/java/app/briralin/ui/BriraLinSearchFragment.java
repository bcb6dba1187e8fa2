/*
 * Shows keyword search results as a grid of image items, fetched page by page with
 * BriraLinSearchTask. startSearch builds the request URL from page, pageSize and the URL-encoded
 * keyword. The task hands items one at a time to onUpdateProgress, which buffers them in
 * pendingResults. onPostExecute then merges the buffer into results and updates the paging state
 * and the load-state view. The loading and hasMore flags gate new requests; scrolling to the last
 * cell or a release signal from the bound image service asks for the next page, and results are
 * also handed to that service under the search key.
 */
package app.briralin.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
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
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.bestbeautiful.BriraLinInfo;
import com.elnoren.mobile.bestbeautiful.ui.BestBeautifulLibImageActivity;
import com.elnoren.mobile.bestbeautiful.ui.BestBeautifulLibImageService;
import com.fanzhou.widget.PullToRefreshGridView;

import app.net.ApiUrls;
import app.briralin.BriraLinSearchTask;
import app.mobile.main.loadstate.LoadStateFragment;
import app.mobile.main.loadstate.LoadStateHelper;
import app.core.data.result.ListResult;
import common.log.Logger;
import common.util.NetworkUtils2;
import app.base.cache.ImageCacheUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import app.common.util.ImageLoader2;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.common.task.TaskCallback;
import app.lib.util.BitmapUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import app.common.util.StringUtils2;

/**
 * 最美图书馆搜索结果界面
 */
public class BriraLinSearchFragment extends Fragment implements TaskCallback, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, LoadStateHelper.LoadStateListener {
    /**
     * Source tag sent to the image activity, and the key under which results and the release
     * callback are registered with the service binder.
     */
    public static final String SEARCH_TYPE = "search";
    public static final String NEXT_PAGE_ACTION = "com.superlib.getNextPageAction4Search";

    public static BriraLinSearchFragment instance;
    public final int REQUEST_CODE = 5;

    public PullToRefreshGridView pullRefreshGrid = null;
    public GridView gridView = null;
    public ProgressBar progressBar = null;
    public Activity activity = null;
    public TextView tipView = null;
    public Fragment loadStateFragment;
    public LoadStateFragment loadStateView;

    /**
     * Text searched for, set through setKeyword; onReload searches again only when it is
     * non-empty.
     */
    public String keyword = "";
    /**
     * Replaces the {type} placeholder in each image URL and also picks the cache path, e.g.
     * "small".
     */
    public String imageSize = "small";
    /**
     * Page numbers start at 1; onPostExecute overwrites this with the page reported by the result.
     */
    public int page = 1;
    public int resultCount = 0;
    public int pageSize = 15;
    public BriraLinSearchTask searchTask = null;
    public BriraLinAdapter adapter = null;
    public ArrayList<Map<String, BriraLinInfo>> results = null;
    public ArrayList<Map<String, BriraLinInfo>> pendingResults = null;
    /**
     * True from onPreExecute until onPostExecute or cancelSearchTask; while it is set, startSearch
     * sends nothing.
     */
    public boolean loading = false;
    /**
     * Cleared once the reported total fits in the pages fetched so far; startSearch then does
     * nothing until resetAndSearch sets it again.
     */
    public boolean hasMore = true;
    public ImageLoader imageLoader = ImageLoader2.getInstance();
    public View loadMoreView = null;

    public BestBeautifulLibImageService.LibImageBinder serviceBinder;
    public ImageServiceConnection serviceConnection;

    /**
     * Stops any running task and detaches this fragment as its callback; clearing loading here is
     * what lets the next startSearch pass its guard.
     */
    private void cancelSearchTask() {
        if (searchTask != null) {
            if (!searchTask.isCancelled()) {
                searchTask.cancel(true);
            }
            searchTask.setCallback(null);
            loading = false;
            searchTask = null;
        }
    }

    private void loadImages() {
        if (results.size() <= 0) return;
        for (int i = 0; i < results.size(); i++) {
            String url = results.get(i).get("briraLinInfo").getImageUrl();
            if (!StringUtils2.isEmpty(url)) {
                String imgUrl = url.replace("{type}", imageSize);
                final String cachePath = ImageCacheUtils.getCachePath(imgUrl, imageSize);
                Bitmap bmp = imageLoader.loadImageSync("file://" + cachePath);
                if (bmp == null) {
                    imageLoader.loadImage(imgUrl, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUrl, View view, Bitmap loadedImage) {
                            if (loadedImage != null) {
                                BitmapUtils.saveBitmap(loadedImage, cachePath);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }
    }

    public static BriraLinSearchFragment newInstance() {
        BriraLinSearchFragment fragment = new BriraLinSearchFragment();
        return fragment;
    }

    private void loadNextPage() {
        page++;
        startSearch();
    }


    /**
     * Starts over from page 1 with hasMore set; the running task is cancelled first so that
     * loading is false and the new request is not blocked.
     */
    private void resetAndSearch() {
        page = 1;
        resultCount = 0;
        hasMore = true;
        cancelSearchTask();
        startSearch();
    }
    // 搜索
    private void startSearch() {
        String encode;
        try {
            encode = URLEncoder.encode(getKeyword(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encode = getKeyword();
        }
        if (!loading && hasMore) {
            String url = String.format(ApiUrls.searchPostersUrl, page, pageSize, encode);
            Logger.debug("qrs", url);
            // The task is made only when it runs, so searchTask always names the running one.
            searchTask = new BriraLinSearchTask();
            searchTask.setCallback(this);
            searchTask.execute(url);
        }
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Add Loading View
        loadStateFragment = LoadStateHelper.attach(this, getChildFragmentManager(), R.id.loadStateContainer);
        loadStateView = (LoadStateFragment) loadStateFragment;

        // Both lists must exist before the adapter, which is built over results, and before
        // resetAndSearch, whose callbacks fill them. gridView already comes from onCreateView,
        // which runs earlier.
        results = new ArrayList<Map<String, BriraLinInfo>>();
        pendingResults = new ArrayList<Map<String, BriraLinInfo>>();
        adapter = new BriraLinAdapter(getActivity(), results);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        resetAndSearch();


        serviceConnection = new ImageServiceConnection();
        // Bound after the first search has started; onServiceConnected then registers the current
        // results and the release callback.
        getActivity().bindService(new Intent(getActivity(), BestBeautifulLibImageService.class), serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // The default is the current selection, so a reply without a position extra moves
            // nothing.
            int selectedPos = data.getIntExtra("position", gridView.getSelectedItemPosition());
            if (selectedPos != gridView.getSelectedItemPosition()) {
                gridView.setSelection(selectedPos);
            }
            boolean changed = data.getBooleanExtra("addToGood", false);
            if (changed) {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The top bar is hidden and pull-to-refresh is turned off, so
        // paging relies on the scroll listener set on the wrapper.
        View view = inflater.inflate(R.layout.best_beautiful_libs_new_or_search_content, null);
        view.findViewById(R.id.rlTop).setVisibility(View.GONE);
        pullRefreshGrid = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
        pullRefreshGrid.setPullToRefreshEnabled(false);
        gridView = pullRefreshGrid.getRefreshableView();
        tipView = (TextView) view.findViewById(R.id.tvTip);
        loadMoreView = view.findViewById(R.id.rlWaitMore);
        pullRefreshGrid.setOnScrollListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinds the connection made in onActivityCreated, then resets the search state and
        // empties the shown list.
        getActivity().unbindService(serviceConnection);

        cancelSearchTask();
        page = 1;
        resultCount = 0;
        results.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(getActivity(), BestBeautifulLibImageActivity.class);
        // The image activity gets the tapped position and the search tag, and may send back a new
        // position, handled in onActivityResult.
        intent.putExtra("position", position);
        intent.putExtra("from", SEARCH_TYPE);
        startActivityForResult(intent, REQUEST_CODE);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    @Override
    public void onPostExecute(Object result) {

        loadMoreView.setVisibility(View.GONE);

        loading = false;
        if (result != null) {
            ListResult listResult = (ListResult) result;
            page = listResult.getPage();
            resultCount = listResult.getResultCount();

            // Example with pageSize 15 and a total of 40: page 2 gives 40 > 30, so more remain;
            // page 3 gives 40 > 45, which is false, so paging stops.
            if (listResult.getTotal() > page * pageSize) {
                hasMore = true;
            } else {
                hasMore = false;
            }

            // Items arrive one by one in onUpdateProgress and are only shown here, all at once,
            // then the buffer is emptied for the next page; a first page replaces what was shown.
            if (page == 1) {
                results.clear();
            }
            results.addAll(pendingResults);
            // Fetched once the page just received is merged, so its images load too.
            loadImages();
            adapter.notifyDataSetChanged();
            // The binder may not be connected yet; in that case onServiceConnected hands over
            // results itself when it arrives.
            if (serviceBinder != null) {
                serviceBinder.putLibs(SEARCH_TYPE, results);
            }
            pendingResults.clear();
        } else {
            // A null result means the request failed: the tip shows the no-results text, and the
            // state view below shows a retry error.
            tipView.setVisibility(View.VISIBLE);
            tipView.setText("没有搜索到相关信息");
        }

        boolean loaded = (result != null);
        if (loaded) {
            loadStateView.showContent(getChildFragmentManager());
            // A successful reply with zero results still shows the content view, together with the
            // no-results tip.
            if (resultCount == 0) {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText("没有搜索到相关信息");
            }
        } else {
            // When the device is offline, the error text gets an extra no-network line before the
            // retry text.
            if (NetworkUtils2.isNetworkAvailable(activity)) {
                loadStateView.showError(getString(R.string.retry_load), 0);
            } else {
                loadStateView.showError(getString(R.string.message_no_network) + "\n" +
                        getString(R.string.retry_load), 0);
            }
        }
    }

    @Override
    public void onPreExecute() {
        // The load-more footer stays visible until onPostExecute hides it.
        loadMoreView.setVisibility(View.VISIBLE);
        loading = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // The next page is asked for only when scrolling stops with the final cell in view,
            // e.g. 30 items with last visible position 29.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                // 加载更多
                loadNextPage();
            }
        }
    }

    @Override
    public void onUpdateProgress(Object progress) {
        if (progress != null) {
            // Each progress value is one item map holding the "briraLinInfo" entry that loadImages
            // reads; it stays hidden until onPostExecute merges it.
            Map<String, BriraLinInfo> map = (Map<String, BriraLinInfo>) progress;
            pendingResults.add(map);
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onReload() {
        if (!StringUtils2.isEmpty(keyword)) {
            resetAndSearch();
        }
    }

    public class ImageServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Hands the results list over under the search key as soon as the service connects.
            serviceBinder = (BestBeautifulLibImageService.LibImageBinder) service;
            serviceBinder.putLibs(SEARCH_TYPE, results);
            serviceBinder.setReleaseCallback(SEARCH_TYPE, new BestBeautifulLibImageService.ReleaseListener() {
                @Override
                public void onReleased() {
                    // On a release signal from the service, one more page is fetched, but only
                    // while no request is running and page is below resultCount.
                    if (!loading && page < resultCount) {
                        page++;
                        startSearch();
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

}
