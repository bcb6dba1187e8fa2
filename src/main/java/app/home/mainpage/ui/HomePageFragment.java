/*
 * Drives the home feed: a pull-to-refresh list whose header holds course, search and web entries,
 * whose body mixes recent-reading records (pinnable, and deletable by swipe) with a paged
 * recommendation stream, and whose footer loads further pages. The view model owns the data and
 * the position-indexed item store; this fragment observes its LiveData, writes each result into
 * that store, then notifies the adapter. onCreateView sets things up in a fixed order (views,
 * observers, listeners, first load), and onDestroyView removes those registrations. Scrolling
 * updates the back-to-top button and the footer, and five idle seconds trigger an exposure report
 * for the visible resource recommendations.
 */
package app.home.mainpage.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.homepage.bean.MicroConfig;
import com.elnoren.mobile.study.home.homepage.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.homepage.config.HomePageConfigManager;
import com.elnoren.mobile.study.home.homepage.ui.view.HomePageFloatButton;
import com.elnoren.mobile.study.home.homepage.ui.view.HomePageHeader;
import com.elnoren.mobile.study.home.homepage.ui.view.HomePageSwipeRecyclerView;
import com.elnoren.mobile.study.home.mainpage.RecommendType;
import com.elnoren.mobile.study.home.mainpage.Viewmodel.MainPageViewModel;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.UninterestResponse;
import com.elnoren.mobile.study.record.ui.CommonRecordSortActivity;
import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.loader.Result;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import account.callback.AccountChangeListener;
import app.core.lib.base.ActivityVisibilityListener;
import app.client.common.context.AppRuntime;
import app.core.lib.base.AppStateListener;
import app.core.lib.base.BaseFragment;
import app.core.lib.base.ConfirmDialog;
import common.log.Logger;
import app.core.lib.net.ApiResponse;
import app.common.util.DensityUtils;
import app.common.util.ToastUtils;
import app.topic.editor.GroupJoinHelper;
import app.resource.CourseLauncher;
import app.resource.ResourceOperator;
import app.core.mobile.resource.ResourcePicker;
import app.core.mobile.study.browser.WebLauncher;
import app.home.recommend.microconfig.MicroConfigCallback;
import app.home.recommend.flag.ToggleState;
import app.home.holder.RecommendWebHolder;
import app.recommend.ui.RecommendAdapter;
import app.home.listener.HomeColumnListener;
import app.home.listener.RecommendClickListener;
import app.home.listener.ResourceLogListener;
import app.core.mobile.study.home.mainpage.web.WebActionPlugin;
import app.core.mobile.study.home.mainpage.web.WebDownloadPlugin;
import app.core.mobile.study.home.mainpage.web.WebLinkPlugin;
import app.core.mobile.study.home.mainpage.web.WebNavPlugin;
import app.core.mobile.study.home.mainpage.web.WebSharePlugin;
import app.jsbridge.handler.NotificationObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.common.util.StringUtils2;
import app.common.json.JsonParser;

/**
 * The fragment is itself the listener for load-more, row clicks, swipe-menu clicks, long presses,
 * the back-to-top click and pull-down refresh, so these callbacks all land in the methods at the
 * bottom of the class.
 */
public class HomePageFragment extends BaseFragment implements
        SwipeRecyclerView.LoadMoreListener, OnItemClickListener, OnItemMenuClickListener,
        View.OnClickListener, OnRefreshListener, OnItemLongClickListener {
    public static final String TAG = HomePageFragment.class.getSimpleName();
    /**
     * Request code for the friend-validation screen; onActivityResult matches it together with
     * RESULT_OK before it redraws the list.
     */
    public static final int REQUEST_CODE_VALIDATE = 65284;

    // 首页配置只加载一次
    public static boolean configLoaded = false;

    /**
     * Set in onAttach and used as the context for toasts, helpers and launched screens in the
     * callbacks below.
     */
    public Activity activity;

    public RelativeLayout container;
    public SmartRefreshLayout refreshLayout;
    public HomePageFloatButton backToTopButton;
    public HomePageSwipeRecyclerView recyclerView;
    public RecommendAdapter adapter;
    public LinearLayoutManager layoutManager;
    public HomePageHeader header;
    public LoadMoreFooter footer;
    public MainPageViewModel viewModel;
    /**
     * Scroll distance in pixels, twice the screen height, that the list must pass before the
     * back-to-top button appears. For example, a 1920 px screen gives 3840 px.
     */
    public int scrollThreshold;
    /**
     * Built lazily by showPopupMenu on its first use and reused after that.
     */
    public UninterestedPopup popupMenu;

    /**
     * The recommendation whose menu anchor was last tapped. The popup callback reads it, and
     * dislikeRecommend clears it after a successful response.
     */
    public RecommendData selectedRecommend;

    /**
     * The timer and task for the idle exposure report exist together; cancelRefreshTimer cancels
     * both and sets both back to null.
     */
    public Timer refreshTimer;
    public HomeRefreshTask refreshTask;
    /**
     * Bound to the main looper, so the timer task and the delayed record reload touch views and
     * LiveData on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is created here, before onCreateView, because initView passes its stat
        // manager to the adapter.
        initViewModel();
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(MainPageViewModel.class);
        // Computed once from the screen height; updateBackToTopVisibility compares the estimated
        // scroll offset against it.
        scrollThreshold = DensityUtils.getScreenHeight(AppRuntime.getInstance().getContext()) * 2;
        // Registered in onCreate, and removed in onDestroyView together with the other
        // registrations.
        AppRuntime.getInstance().addAppStateListener(appStateListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in registerObservers and bindListeners. It also stops any
        // pending exposure task, so that task does not go on to read the layout manager of a
        // destroyed view.
        EventBus.getDefault().unregister(this);
        AccountManager.getInstance().removeAccountListener(this);
        HomePageConfigManager.getInstance().unregisterCallback(this);
        cancelRefreshTimer();
        AppRuntime.getInstance().removeAppStateListener(appStateListener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        // Order matters: initView creates the adapter, header and footer that the observers and
        // listeners use, and the first load runs last, once everything that handles its results is
        // in place.
        initView(view);
        registerObservers();
        bindListeners();
        loadInitialData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads recent records on every resume, so reading done on other screens shows up when
        // the user returns.
        viewModel.loadResourceLogs();
    }

    /**
     * A smooth scroll animates through the rows; a plain scroll jumps straight to position 0. The
     * back-to-top button and login both use the jump.
     */
    public void scrollToTop(boolean smooth) {
        if (smooth) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back-to-top button registers this fragment as its click listener.
        if (v.getId() == R.id.iv_to_top) {
            scrollToTop(false);
        }
    }

    private void initView(View root) {
        container = root.findViewById(R.id.rl_home_page_container);
        refreshLayout = root.findViewById(R.id.refresh_home_page);
        // The refresh layout handles only pull-down. Loading more pages is done by the recycler
        // view's own footer.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);

        backToTopButton = root.findViewById(R.id.iv_to_top);
        recyclerView = root.findViewById(R.id.rv_home_page);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The header and footer are added to the recycler view itself. The footer also serves as
        // its load-more view and stays hidden until updateLoadMoreState decides otherwise.
        header = new HomePageHeader(getContext());
        recyclerView.addHeader(header);

        footer = new LoadMoreFooter(getContext());
        recyclerView.addFooter(footer);
        recyclerView.setLoadMoreView(footer);
        recyclerView.setAutoLoadMore(true);
        footer.hide();

        // The swipe menu is built per position; only record rows get a delete item.
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(this);
        recyclerView.setOnItemLongClickListener(this);
        recyclerView.setOnItemMenuClickListener(this);

        // The adapter reads items through the view model's stat manager. That is the same store
        // the observers fill, and the click handlers look up positions in it.
        adapter = new RecommendAdapter(getContext(), viewModel.getStatManager());
        // Lets web-type rows register the fragment's JavaScript bridge plugins once their WebView
        // is ready.
        adapter.setWebListener(webPluginRegistrar);
        recyclerView.setAdapter(adapter);
    }

    private void registerObservers() {
        // Subscribes refreshRecords to the event bus; the matching unregister call is in
        // onDestroyView.
        EventBus.getDefault().register(this);
        // 监听最近阅读&置顶数据变化
        viewModel.getResourceLogs().observe(this, recordsObserver);
        // 监听推荐列表变化
        viewModel.getRecommendLiveData().observe(this, recommendObserver);
        // 监听广告数据变化
        viewModel.getAdsLiveData().observe(this, adsObserver);
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        backToTopButton.setOnClickListener(this);
        recyclerView.setLoadMoreListener(this);
        // The recycler view and the footer both report load-more to the same onLoadMore.
        footer.setLoadMoreListener(this);
        adapter.setRecordListener(recordActionListener);
        adapter.setCallback(columnActionListener);
        adapter.setItemListener(recommendActionListener);
        header.setOnHomeHeaderClickListener(headerListener);

        recyclerView.addOnScrollListener(scrollListener);
        AccountManager.getInstance().addAccountListener(this, accountListener);
        HomePageConfigManager.getInstance().registerCallback(this, microConfigListener);
    }

    /**
     * Runs on the first view creation and again after login. It resets banner state, reloads the
     * header and ads, restores the view model's load state and requests the first recommendation
     * page.
     */
    private void loadInitialData() {
        adapter.clearBannerStates();
        header.loadData();
        // The micro config is requested once per process, and never while the user is a guest. The
        // static flag is set only after a real request, so a guest who logs in later still gets
        // the request through onLogin.
        if (!AccountManager.getInstance().isGuest() && !configLoaded) {
            HomePageConfigManager.getInstance().loadMicroConfig();
            configLoaded = true;
        }
        viewModel.loadRecommendAds();
        viewModel.restoreLoadState();
        refreshData(false, false);
    }

    /**
     * RecyclerView throws an IllegalStateException if the adapter is notified while it is
     * computing a layout. In that case the notification is posted to run after the current pass.
     */
    private void refreshAdapter() {
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * requestMore picks the page: false sends (true, false) for a fresh first page, and true sends
     * (false, true) for the next page.
     */
    private void refreshData(boolean requestMore, boolean resetCache) {
        viewModel.loadRecommendPage(!requestMore, requestMore);
    }

    /**
     * Each field is null-checked and then reset, so repeated calls, or calls with no timer
     * scheduled, do nothing.
     */
    private void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the friend-validation screen returns RESULT_OK, the rows are redrawn from the data
        // they already hold, without a new request.
        if (requestCode == REQUEST_CODE_VALIDATE && resultCode == Activity.RESULT_OK) {
            // 好友验证成功后刷新列表
            refreshAdapter();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Event-bus subscriber: a null state, or one with enabled false, is ignored; otherwise the
     * recent records are reloaded.
     */
    @Subscribe
    public void refreshRecords(ToggleState state) {
        if (state != null && state.enabled) {
            viewModel.loadResourceLogs();
        }
    }

    /**
     * Collects the resource recommendations currently on screen and hands them to
     * reportScrollDots. An instance is created for each idle period by handleScrollState.
     */
    public class HomeRefreshTask extends TimerTask {

        @Override
        public void run() {
            // The Timer fires on a background thread, so the task first moves itself to the main
            // thread before it reads positions and items. The report is posted to the main-thread
            // handler because it observes LiveData, which must happen on the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                handler.post(this);
                return;
            }
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            // findFirstVisibleItemPosition returns NO_POSITION (-1) when nothing is laid out.
            // Clamping it to 0 lets the check below stop the task when the last position is -1 as
            // well.
            if (firstPosition < 0) {
                firstPosition = 0;
            }
            if (lastPosition < firstPosition) {
                return;
            }
            List<RecommendData> visibleResources = new ArrayList<>();
            // Positions go through the same store the adapter uses. For example, if rows 3 to 7
            // are visible and two of them are resource recommendations, the list holds those two.
            while (firstPosition <= lastPosition) {
                Object item = viewModel.getStatManager().getItem(firstPosition);
                if (item != null && item instanceof RecommendData) {
                    RecommendData recommend = (RecommendData) item;
                    if (RecommendType.DataType.RESOURCE.value().equals(recommend.getDataType())) {
                        visibleResources.add(recommend);
                    }
                }
                firstPosition++;
            }
            // No request is sent when no resource row is visible.
            if (visibleResources.isEmpty()) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reportScrollDots(visibleResources);
                }
            });
        }
    }


    /**
     * A new one-shot 5000 ms timer is scheduled each time the list becomes idle. Any drag or fling
     * before it fires cancels it, so only a pause that lasts the full five seconds gets reported.
     */
    private void handleScrollState(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // 停止滑动5秒，上报曝光日志
            refreshTimer = new Timer();
            refreshTask = new HomeRefreshTask();
            refreshTimer.schedule(refreshTask, 5 * 1000);
        } else {
            // 非停止状态， 取消定时器
            cancelRefreshTimer();
        }
    }

    /**
     * The footer stays hidden on the last page. Otherwise it shows only when the adapter holds
     * more items than the visible span. For example, 21 items gives totalCount 20, and rows 0 to 7
     * visible gives a span of 7, so 20 > 7 shows the footer; 6 items with rows 0 to 5 visible
     * gives 5 > 5, which hides it.
     */
    private void updateLoadMoreState() {
        if (footer == null) return;
        if (viewModel.isLastPage()) {
            footer.hide();
            return;
        }
        if (recyclerView.getAdapter() != null) {
            int totalCount = recyclerView.getAdapter().getItemCount() - 1;
            int endPosition = layoutManager.findLastVisibleItemPosition();
            if (totalCount > endPosition - layoutManager.findFirstVisibleItemPosition() && endPosition != RecyclerView.NO_POSITION) {
                footer.show();
            } else {
                footer.hide();
            }
        }
    }

    /**
     * Estimates the scroll offset by assuming every row is as tall as the first visible one. For
     * example, position 10, height 300 and top -50 give 3050 px. Between zero and the threshold
     * the button keeps its current state, so it does not flicker around the threshold.
     */
    private void updateBackToTopVisibility() {
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(firstPos);
        if (view != null) {
            int scrolled = firstPos * view.getHeight() - view.getTop();
            if (scrolled >= scrollThreshold) {
                backToTopButton.show();
            } else if (scrolled == 0) {
                backToTopButton.hide();
            }
        } else {
            // No laid-out view at the first position, for example in an empty list, hides the
            // button.
            backToTopButton.hide();
        }
    }

    /**
     * The same listener handles both buttons, so each caller checks which button was pressed. The
     * dialog cannot be cancelled, so it closes only through one of its buttons.
     */
    private void showConfirmDialog(String title, String doneText, String cancelText, DialogInterface.OnClickListener action) {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage(title);
        dialog.setPositiveButton(doneText, action);
        dialog.setNegativeButton(cancelText, action);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The swipe menu closes after either button, and the record is deleted only on the positive
     * button.
     */
    private void confirmClearRecord(SwipeMenuBridge menuBridge, ResourceLog log) {
        showConfirmDialog(getString(R.string.string_home_clear_record),
                getString(R.string.string_home_clear),
                getString(R.string.validate_listview_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            observeRecordChanges(log);
                        }
                        menuBridge.closeMenu();
                    }
                }
        );
    }

    /**
     * Only a TRUE result reloads the records, and the reload waits 200 ms on the main handler.
     */
    private void observeRecordChanges(ResourceLog log) {
        viewModel.deleteRecord(log).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean == Boolean.TRUE) {
                    handler.postDelayed(() -> viewModel.loadResourceLogs(), 200);
                }
            }
        });
        // When the deleted record was pinned, the pin is also cleared through reportResource. The
        // empty observer is there only so the returned LiveData becomes active.
        if (log.getTopSign() == 1) {
            viewModel.reportResource(log, 0).observe(this, new Observer<ApiResponse<String>>() {
                @Override
                public void onChanged(@Nullable ApiResponse<String> response) {
                }
            });
        }
    }

    /**
     * A long press on a pinned record opens the sort screen for pinned records; long presses on
     * any other row are ignored.
     */
    @Override
    public void onItemLongClick(View itemView, int position) {
        Object item = viewModel.getStatManager().getItem(position);
        if (item instanceof ResourceLog) {
            ResourceLog log = (ResourceLog) item;
            if (log.getTopSign() == 1) {
                CommonRecordSortActivity.start(getContext());
            }
        }
    }

    /**
     * action 1 pins and action 0 unpins, as the two callers pass them. An analytics event is sent
     * only when pinning. The state change and the report are separate requests, and only the state
     * change's success shows a toast and reloads the records.
     */
    private void setRecordTop(ResourceLog log, int action) {
        if (action == 1) {
            MobclickAgent.onEvent(AppRuntime.getInstance().getContext(), "home_top");
        }
        viewModel.toggleResourceState(log, action).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean == Boolean.TRUE) {
                    ToastUtils.show(activity, "设置成功");
                    viewModel.loadResourceLogs();
                }
            }
        });
        // The empty observer only activates the returned LiveData so the report request actually
        // runs.
        viewModel.reportResource(log, action).observe(this, new Observer<ApiResponse<String>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<String> response) {
            }
        });
    }

    /**
     * Unpinning happens only after the positive button, through setRecordTop with action 0.
     */
    private void confirmUnsignRecord(ResourceLog log) {
        showConfirmDialog(getString(R.string.string_home_unsign_record),
                getString(R.string.string_home_unsign),
                getString(R.string.validate_listview_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            setRecordTop(log, 0);
                        }
                    }
                }
        );
    }

    /**
     * Columns without a resource are ignored.
     */
    private void openResourceColumn(ColumnData column) {
        Resource resource = column.getResource();
        if (resource != null) {
            viewModel.openResource(this, resource);
        }
    }


    /**
     * Parses the column's resource content as JSON into a group and lets the join helper run the
     * request. Each callback checks isAdded, because replies can arrive after the fragment has
     * left its activity. Empty messages fall back to fixed toast texts.
     */
    private void requestJoinGroup(ColumnData data) {
        Resource sourceData = data.getResource();
        if (sourceData == null) {
            return;
        }
        Group group = JsonParser.getInstance().fromJson(sourceData.getContent(), Group.class);
        GroupJoinHelper helper = GroupJoinHelper.create(activity, group, getLoaderManager(), 1);

        final ColumnData column = data;
        RecommendListenerAdapter listener = new RecommendListenerAdapter() {
            @Override
            public void onGroupSelected(Group group, String message) {
                if (isAdded()) {
                    String toastMsg = StringUtils2.isEmpty(message) ? "您的申请已发送成功" : message;
                    ToastUtils.show(activity, toastMsg);
                }
            }

            @Override
            public void onWarning(String message) {
                if (isAdded()) {
                    if (!StringUtils2.isBlank(message)) {
                        ToastUtils.show(activity, message);
                    }
                    // When the warning text equals the fixed string checked here and the column
                    // still has status 0, the column is set to status 1 and redrawn.
                    if ("已加入过该小组".equals(message) && column.getStatus() == 0) {
                        column.setStatus(1);
                        refreshAdapter();
                    }
                }
            }

            @Override
            public void onError(String message) {
                if (isAdded()) {
                    String toastMsg = StringUtils2.isEmpty(message) ? "请求发送失败" : message;
                    ToastUtils.show(activity, toastMsg);
                }
            }

            @Override
            public void onActionSuccess() {
                if (isAdded()) {
                    // On success the column is marked joined and redrawn, and the group list is
                    // reloaded in refresh mode.
                    column.setStatus(1);
                    ToastUtils.show(activity, "欢迎加入" + column.getInfo().getTitle() + "小组，快去留下你的足迹吧");
                    refreshAdapter();
                    // 加入成功，刷新群空间列表
                    GroupManager.getInstance(activity).load(activity, GroupManager.LoadMode.REFRESH);
                }
            }
        };
        helper.setCallback(listener);
        // The container is passed as the view the helper uses while joining; the same listener is
        // also set as its callback.
        helper.join(container, listener);
    }

    private void joinColumn(ColumnData data, Resource resource) {
        // Subscribes with the resource the user picked, and marks the column subscribed only when
        // the result status is 1.
        ResourceOperator.subscribe(activity, data.getSourceData(), resource, new ResourceOperator.OperationCallback() {
            @Override
            public void onResult(String targetId, Result msg) {
                if (isAdded() && msg.getStatus() == 1) {
                    ToastUtils.show(activity, msg.getMessage(), true);
                    // 订阅成功
                    data.setStatus(1);
                    refreshAdapter();
                }
            }

            @Override
            public void onStart(String targetId, String msg) {

            }
        });
    }

    private void unsubscribeColumn(ColumnData data) {
        // A null result, or any status other than 1, leaves the column's status unchanged.
        ResourceOperator.unsubscribe(activity, data.getSourceData(), new ResourceOperator.OperationCallback() {
            @Override
            public void onResult(String s, Result result) {
                if (isAdded() && result != null && result.getStatus() == 1) {
                    ToastUtils.show(activity, result.getMessage(), true);
                    data.setStatus(0);
                    refreshAdapter();
                }
            }

            @Override
            public void onStart(String s, String s1) {

            }
        });
    }


    /**
     * Tapping a record's pin control pins an unpinned record (topSign 0) directly, but asks for
     * confirmation before unpinning (topSign 1). Other topSign values do nothing.
     */
    public ResourceLogListener recordActionListener = new ResourceLogListener() {
        @Override
        public void onResourceLogClick(ResourceLog log) {
            if (log.getTopSign() == 0) {
                setRecordTop(log, 1);
            } else if (log.getTopSign() == 1) {
                confirmUnsignRecord(log);
            }
        }

        @Override
        public void onRefresh() {
            // isFastClick drops repeated taps that come too close together, so a burst of taps
            // requests the first page only once.
            if (!CommonUtils.isFastClick()) {
                refreshData(false, true);
            }
        }

        @Override
        public void onRetry() {
            RecentRecordActivity.start(activity, 1);
            MobclickAgent.onEvent(AppRuntime.getInstance().getContext(), "home_recentMore");
        }
    };
    /**
     * Hands the server entries from the micro config to the header; a null config, or a header
     * that is not built yet, is skipped.
     */
    public MicroConfigCallback microConfigListener = new MicroConfigCallback() {
        @Override
        public void onMicroConfig(MicroConfig config) {
            if (header != null && config != null) {
                header.setWeiServer(config.getWeiSever());
            }
        }
    };

    public AccountChangeListener accountListener = new AccountChangeListener() {
        @Override
        public void onLogout() {
            if (isAdded()) {
                // Logout empties every list in the store and redraws, so no data from the previous
                // account stays on screen.
                viewModel.getStatManager().clearAll();
                refreshAdapter();
            }
        }

        @Override
        public void onLogin() {
            if (isAdded()) {
                // Login jumps to the top and reruns the whole first load, which also requests the
                // micro config if it has not been fetched.
                scrollToTop(false);
                loadInitialData();
            }
        }
    };

    public Observer<List<ResourceLog>> recordsObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> resourceLogs) {
            if (resourceLogs != null) {
                // The store receives the new record list, and the adapter is redrawn from it; a
                // null list changes nothing.
                viewModel.getStatManager().setRecentLogs(resourceLogs);
                refreshAdapter();
            }
        }
    };

    public Observer<RecommendResponse> recommendObserver = new Observer<RecommendResponse>() {
        @Override
        public void onChanged(@Nullable RecommendResponse response) {
            if (response != null && response.getData() != null) {
                // The second argument tells the store whether the page came from load-more rather
                // than a refresh.
                viewModel.getStatManager().setRecommendData(response.getData(), !viewModel.isRefresh());
                if (!!viewModel.isRefresh()) {
                    refreshLayout.finishRefresh(true);
                }
                // Ends the load-more state with no error; the second argument says whether more
                // pages remain.
                recyclerView.finishLoadMore(false, !viewModel.isLastPage());
                refreshAdapter();
            } else {
                // A null response, or one without data, ends a running pull-down as failed and
                // puts the footer into its error state. The footer is then shown or hidden again
                // from the current positions.
                if (!!viewModel.isRefresh()) {
                    refreshLayout.finishRefresh(false);
                }
                recyclerView.loadMoreError();
                updateLoadMoreState();
            }
        }
    };

    public Observer<RecommendAdsData> adsObserver = new Observer<RecommendAdsData>() {
        @Override
        public void onChanged(@Nullable RecommendAdsData recommendAdsData) {
            if (recommendAdsData != null) {
                // The search entry is visible only when isSearch is 1.
                header.setSearchVisible(recommendAdsData.isSearch == 1);
            }
        }
    };


    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Each state change also restarts or cancels the idle exposure timer through
            // handleScrollState.
            Logger.debug("scroll**", "state:" + newState);
            handleScrollState(newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Both updates run on every scroll step, because they depend only on the current
            // positions.
            updateLoadMoreState();
            updateBackToTopVisibility();
        }
    };

    /**
     * Each header entry sends an analytics event and then opens its screen or web page.
     */
    public HomePageHeader.OnHomeHeaderClickListener headerListener = new HomePageHeader.OnHomeHeaderClickListener() {
        @Override
        public void onCourseClick() {
            MobclickAgent.onEvent(AppRuntime.getInstance().getContext(), "home_course");
            CourseLauncher.open(HomePageFragment.this.getActivity(), 1);
        }

        @Override
        public void onMicroAppClick() {
            MobclickAgent.onEvent(AppRuntime.getInstance().getContext(), "home_mApp");
            String title = HomePageFragment.this.getString(R.string.string_home_micro_app);
            String link = "https://home.portal.example/home/getHomePage?incode=app&v=1";
            WebLauncher.open(HomePageFragment.this.getContext(), title, link);
        }

        @Override
        public void onSearchClick() {
            MobclickAgent.onEvent(AppRuntime.getInstance().getContext(), "home-search");
            RecommendAdsData data = viewModel.getAdsData();
            // A search URL supplied with the ad data is used when it is not empty; otherwise a
            // fixed search page is opened.
            if (data != null && !StringUtils2.isEmpty(data.searchUrl)) {
                WebLauncher.open(HomePageFragment.this.getContext(), HomePageFragment.this.getString(R.string.string_home_search_information), data.searchUrl);
            } else {
                WebLauncher.open(HomePageFragment.this.getContext(),
                        HomePageFragment.this.getString(R.string.string_home_search_information),
                        "https://m.portal.example/mobile/searchbox");
            }
        }

        @Override
        public void onWeiServerClick(MicroConfig.WeiServer server) {
            MobclickAgent.onEvent(AppRuntime.getInstance().getContext(), "home_resource");
            String title = server.getTitle();
            String link = server.getLink();
            WebLauncher.open(HomePageFragment.this.getContext(), title, link);
        }
    };

    /**
     * Builds a right-side delete item for record rows only; every other row type gets no menu, so
     * swiping it shows nothing.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        public Paint paint = new Paint();

        // The width is the text measured at 14 sp plus 24 dp of padding. For example, text 120 px
        // wide at density 3 gives 120 + 72 = 192 px. A height of -1 is MATCH_PARENT, so the item
        // fills the row.
        private SwipeMenuItem buildDeleteItem(String text, int background) {
            paint.setTextSize(DensityUtils.sp2px(getContext(), 14));
            int deleteWidth = (int) paint.measureText(text) + DensityUtils.dp2px(getContext(), 24);
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(background)
                    .setText(text)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(deleteWidth)
                    .setHeight(-1);
        }

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            if (adapter.getItemViewType(position) == RecommendType.AdapterType.ITEM_TYPE_RECORD.ordinal()) {
                // The delete color comes from another library's resources rather than this app's R
                // class.
                SwipeMenuItem delete = buildDeleteItem(getString(R.string.public_delete_record), getResources().getColor(com.fanzhou.R.color.common_delete));
                rightMenu.addMenuItem(delete);
            }
        }
    };

    public HomeColumnListener columnActionListener = new HomeColumnListener() {
        @Override
        public void onColumnClick(ColumnData data) {
            Resource resource = data.getResource();
            if (resource != null) {
                viewModel.openResource(HomePageFragment.this, resource);
            }
        }

        @Override
        public void onColumnBookClick(ColumnData data) {
            // Columns without source data are ignored. A subscribed column (status 1) is
            // unsubscribed directly; any other status first asks the user to pick a resource, then
            // subscribes with it.
            if (!StringUtils2.isEmpty(data.getSourceData())) {
                if (data.getStatus() == 1) {
                    unsubscribeColumn(data);
                } else {
                    ResourcePicker.pick(activity, resource -> joinColumn(data, resource));
                }
            }
        }

        @Override
        public void onColumnGroupClick(ColumnData data) {
            requestJoinGroup(data);
        }

        @Override
        public void onColumnJoinClick(ColumnData data) {
            openResourceColumn(data);
        }

        @Override
        public void onRecommendMoreClick(RecommendData data) {
            // Opens the more link with an empty title, launched from the fragment.
            WebLauncher.open(HomePageFragment.this, "", data.getMoreLink());
        }
    };

    public RecommendClickListener recommendActionListener = new RecommendClickListener() {
        @Override
        public void onRecommendItemClick(RecommendData data, int action) {
            // action 0 means adding the creator as a friend; openValidateFriend passes the
            // opposite flag on to the validation screen.
            openValidateFriend("" + data.getCreatorPuid(), action == 0);
        }

        @Override
        public void onRecommendViewClick(View anchor, RecommendData data) {
            // The tapped item is stored before the popup opens, because the popup's callback
            // reports only the chosen menu index.
            selectedRecommend = data;
            showPopupMenu(anchor);
        }
    };

    public UninterestedPopup.ActionListener popupMenuListener = new UninterestedPopup.ActionListener() {
        @Override
        public void onAction(int itemIndex) {
            // Passes the chosen index and the stored item on to dislikeRecommend, which ignores a
            // null item.
            dislikeRecommend(itemIndex, selectedRecommend);
        }
    };

    public RecommendWebHolder.WebCallback webPluginRegistrar = new RecommendWebHolder.WebCallback() {
        @Override
        public void onWebViewReady(WebView webView, List<NotificationObserver> listeners) {
            // Each time a web row's WebView is ready, five bridge plugins are added to its
            // observer list, each bound to this fragment and that WebView.
            listeners.add(new WebActionPlugin(getActivity(), HomePageFragment.this, webView));
            listeners.add(new WebLinkPlugin(HomePageFragment.this, webView));
            listeners.add(new WebNavPlugin(HomePageFragment.this, webView));
            listeners.add(new WebDownloadPlugin(getActivity(), HomePageFragment.this, webView));
            listeners.add(new WebSharePlugin(getActivity(), webView));
        }
    };

    public AppStateListener appStateListener = new ActivityVisibilityListener() {
        @Override
        public void onForeground(Activity activity) {
            // When the app returns to the foreground, the page is requested again only if the view
            // model does not report it as loaded yet.
            if (viewModel == null) {
                return;
            }
            if (viewModel.isLoaded()) {
                return;
            }
            viewModel.restoreLoadState();
            refreshData(false, false);
        }
    };

    /**
     * Sends the visible resource recommendations and logs the response data when the request
     * succeeds.
     */
    private void reportScrollDots(List<RecommendData> list) {
        viewModel.reportNewRecommends(list).observe(this, new Observer<ApiResponse<String>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<String> response) {
                if (response.isSuccess()) {
                    Logger.debug("scroll dot", response.data);
                }
            }
        });
    }

    /**
     * The validation screen is started from the activity for a result, with the inverse of add.
     */
    private void openValidateFriend(String puid, boolean add) {
        ValidateFriendActivity.startForResult(getActivity(), REQUEST_CODE_VALIDATE, puid, !add);
    }

    /**
     * The item is removed from the store and redrawn only when the response succeeds and its
     * status is true. selectedRecommend is cleared after any successful response.
     */
    private void dislikeRecommend(int itemIndex, final RecommendData data) {
        if (data == null) {
            return;
        }
        viewModel.dislikeRecommend(itemIndex, data).observe(this, new Observer<ApiResponse<UninterestResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<UninterestResponse> response) {
                if (response.isSuccess()) {
                    UninterestResponse result = response.data;
                    if (result != null && result.isStatus()) {
                        viewModel.getStatManager().removeRecommend(data);
                        refreshAdapter();
                    }
                    selectedRecommend = null;
                }
            }
        });
    }

    /**
     * The popup is built once with the first anchor's context and listener; later calls only move
     * it to the new anchor.
     */
    private void showPopupMenu(View anchor) {
        if (popupMenu == null) {
            popupMenu = new UninterestedPopup();
            popupMenu.init(anchor.getContext());
            popupMenu.setActionListener(popupMenuListener);
        }
        popupMenu.showAt(anchor);
    }

    /**
     * Reports a click on a recommendation, and logs the response data when the request succeeds.
     */
    private void reportDotClick(RecommendData item) {
        viewModel.reportRecommendView(item).observe(this, new Observer<ApiResponse<String>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<String> response) {
                if (response.isSuccess()) {
                    Logger.debug("click dot" + response.data);
                }
            }
        });
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // 下拉刷新
        adapter.clearBannerStates();
        // A pull-down reloads records, ads and the first recommendation page together.
        // recommendObserver ends the refresh animation when the page arrives.
        viewModel.loadResourceLogs();
        viewModel.loadRecommendAds();
        refreshData(false, true);
    }


    @Override
    public void onLoadMore() {
        // 上拉加载更多
        refreshData(true, false);
    }

    /**
     * Fast repeated taps are dropped. Records open their resource, or the full recent list for the
     * footer row; resource recommendations open their resource and then change state.
     */
    @Override
    public void onItemClick(View itemView, int position) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        Object item = viewModel.getStatManager().getItem(position);
        if (item instanceof ResourceLog) {
            ResourceLog log = (ResourceLog) item;
            // The record whose cataid equals the fixed marker id is the footer row of the recent
            // list, not a real resource.
            if ("id_divider_recent_footer".equals(log.getCataid())) {
                // 最近阅读footer
                RecentRecordActivity.start(activity, 1);
                MobclickAgent.onEvent(AppRuntime.getInstance().getContext(), "home_recentMore");
            } else {
                viewModel.openResource(this, log.getResource());
            }
        } else if (item instanceof RecommendData) {
            RecommendData recommend = (RecommendData) item;
            if (RecommendType.DataType.RESOURCE.value().equals(recommend.getDataType())) {
                Resource resource = recommend.getResource();
                if (resource != null) {
                    viewModel.openResource(this, resource);
                }
                // The clicked recommendation is marked as excluded in the store and only its own
                // row is redrawn; then the click is reported.
                viewModel.getStatManager().addExcluded(recommend);
                adapter.notifyItemChanged(position);
                reportDotClick(recommend);
            }
        }
    }

    /**
     * Handles taps on a swipe-menu item. Only record rows have a menu, and its one item is delete,
     * so a tap always leads to the clear confirmation.
     */
    @Override
    public void onItemClick(SwipeMenuBridge bridge, int position) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        Object item = viewModel.getStatManager().getItem(position);
        if (item instanceof ResourceLog) {
            confirmClearRecord(bridge, (ResourceLog) item);
        }

    }

}
