/*
 * Runs the home recommendation feed: a pull-to-refresh list with a header, a load-more footer,
 * swipe menus and a back-to-top button, all backed by HomePageViewModel and the refresh-state
 * model it exposes. onCreate obtains the view model. onCreateView then builds the views, registers
 * the LiveData observers and EventBus, binds the listeners and starts loading. Each observer
 * writes its result into the refresh state, which the adapter reads directly, and then calls
 * refreshAdapter. Taps, swipe-menu actions, header buttons, subscriptions and group joins either
 * open other screens or send view-model requests, and several of those replies reload the
 * recent-use logs. Registrations made in onCreateView are undone in onDestroyView.
 */
package app.home.recommend.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.homepage.bean.HomeRecommend;
import com.elnoren.mobile.study.home.homepage.bean.MicroConfig;
import com.elnoren.mobile.study.home.homepage.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.homepage.bean.RecommendData;
import com.elnoren.mobile.study.home.homepage.bean.RecommendGroup;
import com.elnoren.mobile.study.home.homepage.bean.RecommendSubject;
import com.elnoren.mobile.study.home.homepage.bean.RecommendTopic;
import com.elnoren.mobile.study.home.homepage.config.HomePageConfigManager;
import com.elnoren.mobile.study.home.homepage.ui.view.HomePageFloatButton;
import com.elnoren.mobile.study.home.homepage.ui.view.HomePageHeader;
import com.elnoren.mobile.study.home.homepage.ui.view.HomePageSwipeRecyclerView;
import com.elnoren.mobile.study.home.homepage.viewmodel.HomePageViewModel;
import com.elnoren.mobile.study.record.ui.CommonRecordSortActivity;
import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import app.mobile.ui.dialog.AlertDialogBuilder;
import account.callback.AccountChangeListener;
import app.client.common.context.AppRuntime;
import app.core.lib.base.BaseFragment;
import app.core.lib.net.ApiResponse;
import app.common.util.DensityUtils;
import app.common.util.ToastUtils;
import app.home.recommend.ui.adapter.RecommendAdapter;
import app.core.mobile.study.browser.WebLauncher;
import app.main.mobile.topic.folder.FolderNavigator;
import app.resource.CourseLauncher;
import app.resource.ResourceOperator;
import app.core.mobile.resource.ResourcePicker;
import app.home.recommend.flag.ToggleState;
import app.home.recommend.microconfig.MicroConfigCallback;
import app.topic.editor.GroupApplyHelper;
import app.topic.editor.GroupJoinHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.common.util.StringUtils2;

/**
 * The fragment itself serves as the refresh, load-more, item-click, long-click, swipe-menu-click,
 * view-click and adapter-action listener. initView and bindListeners hand this same instance to
 * each source, so every callback below runs on it.
 */
public class HomePageFragment extends BaseFragment
        implements SwipeRecyclerView.LoadMoreListener, OnItemClickListener, OnItemMenuClickListener, View.OnClickListener, RecommendAdapter.OnRecommendActionListener, OnRefreshListener, OnItemLongClickListener {
    public static final String TAG = HomePageFragment.class.getSimpleName();

    /**
     * Static, so one flag is shared by every instance and survives a recreated fragment within the
     * process. The micro config is therefore requested at most once until a logout clears the
     * flag.
     */
    public static boolean configLoaded = false;// 配置返回防止多次调用
    public RelativeLayout containerLayout;
    public SmartRefreshLayout refreshLayout;
    public RecommendAdapter adapter;
    public HomePageSwipeRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public HomePageFloatButton floatButton;
    public HomePageHeader header;
    public LoadMoreFooter loadMoreFooter;

    /**
     * Bound to the main looper, so the delayed log reload posted from the clear-record dialog runs
     * on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in onAttach. isActivityGone reads it, and the launch helpers use it as their context, so
     * async callbacks can check whether the host is still usable.
     */
    public Activity activity;

    public HomePageViewModel viewModel;

    /**
     * Passes the service entry from the delivered config into the header. A null header or null
     * config is ignored. The callback is registered in bindListeners and removed in onDestroyView.
     */
    public MicroConfigCallback microConfigListener = new MicroConfigCallback() {
        @Override
        public void onMicroConfig(MicroConfig config) {
            if (header != null && config != null) {
                // 微应用服务
                header.setWeiServer(config.getWeiSever());
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept in a field so that isActivityGone and the launch helpers below share one host
        // reference.
        activity = getActivity();
    }

    @Override
    public void onClick(View view) {
        // Only the float button is given this listener. A tap jumps to the first row without
        // animation.
        if (view.getId() == R.id.iv_to_top) {
            scrollToTop(false);
        }
    }

    /**
     * Reacts to account changes only while the fragment is added, because the views and adapter it
     * touches are created with the fragment's view.
     */
    public AccountChangeListener accountListener = new AccountChangeListener() {
        @Override
        public void onLogout() {
            // Clearing the static flag lets the loadData that follows the next login fetch the
            // micro config again.
            configLoaded = false;
            if (isAdded()) {
                // Empties the refresh state and redraws, so the logged-out user sees no rows left
                // from the previous account.
                viewModel.getRefreshState().reset();
                refreshAdapter();
            }
        }

        @Override
        public void onLogin() {
            if (isAdded()) {
                // Jumps to the top before reloading, so the new account's feed is shown from its
                // first row.
                scrollToTop(false);
                loadData();
            }
        }
    };

    private void initViewModel() {
        // Scoped to this fragment, so the model and its refresh state outlive view recreation.
        // This must run before initView, which hands that state to the adapter.
        viewModel = ViewModelProviders.of(this).get(HomePageViewModel.class);
    }

    /**
     * Full initial load. It loads the header, requests the micro config once unless the account is
     * isolated, resets the adapter, and requests the ads and the chapter recommendation. The
     * chapter reply then triggers the subject, group and feed loads through allRecommendObserver.
     */
    private void loadData() {
        header.loadData();
        AccountManager accountManager = AccountManager.getInstance();
        // For an isolated account the config is skipped. Otherwise the flag is set right after the
        // request, so a second loadData before the reply arrives does not request again.
        if (accountManager.isIsolated()) {
            // 不加载模块配置
        } else {
            if (!configLoaded) {
                HomePageConfigManager.getInstance().loadMicroConfig();
                configLoaded = true;
            }
        }
        // The adapter is reset before new data arrives, so rows from the earlier state are not
        // mixed in.
        adapter.reset();
        viewModel.loadAds();
        viewModel.loadChapterRecommend();
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        floatButton.setOnClickListener(this);
        recyclerView.setLoadMoreListener(this);
        loadMoreFooter.setLoadMoreListener(this);
        adapter.setOnRecommendActionListener(this);
        header.setOnHomeHeaderClickListener(headerClickListener);
        recyclerView.addOnScrollListener(scrollListener);
        // Both registrations are keyed by this fragment, which is the key that onDestroyView uses
        // to remove them.
        AccountManager.getInstance().addAccountListener(this, accountListener);
        HomePageConfigManager.getInstance().registerCallback(this, microConfigListener);
    }

    private boolean isActivityGone() {
        // True when no host was attached or the host is finishing. Async callbacks return early in
        // that case, so no toast or redraw runs against a closing screen.
        return activity == null || activity.isFinishing();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The order matters. The views and adapter come first, then the observers, then the
        // listeners, and loading comes last, so every emission and refresh callback finds its
        // target already built.
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        initView(view);
        observeData();
        bindListeners();
        loadData();
        return view;
    }

    /**
     * Every scroll step recomputes whether the footer and the float button should show. The
     * state-change override only calls the base class.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateLoadMoreState();
            updateFloatButton();
        }
    };
    /**
     * Each header action first records an analytics event and then opens a course list or a web
     * page.
     */
    public HomePageHeader.OnHomeHeaderClickListener headerClickListener = new HomePageHeader.OnHomeHeaderClickListener() {
        @Override
        public void onCourseClick() {
            MobclickAgent.onEvent(AppRuntime.getInstance().getContext(), "home_course");
            CourseLauncher.open(getActivity(), 1);
        }

        @Override
        public void onWeiServerClick(MicroConfig.WeiServer weiServer) {
            MobclickAgent.onEvent(AppRuntime.getInstance().getContext(), "home_resource");
            // The service entry here is the one that microConfigListener set into the header.
            WebLauncher.open(getContext(), weiServer.getTitle(), weiServer.getLink());
        }

        @Override
        public void onMicroAppClick() {
            MobclickAgent.onEvent(AppRuntime.getInstance().getContext(), "home_mApp");
            String title = getString(R.string.string_home_micro_app);
            String link = "https://home.portal.example/home/getHomePage?incode=app&v=1";
            WebLauncher.open(getContext(), title, link);
        }

        @Override
        public void onSearchClick() {
            MobclickAgent.onEvent(AppRuntime.getInstance().getContext(), "home-search");
            RecommendAdsData adsData = viewModel.getAdsData();
            // Uses the search page sent with the ads data when one has arrived and its searchUrl
            // is not empty. Otherwise it falls back to a fixed search page.
            if (adsData != null && !StringUtils2.isEmpty(adsData.searchUrl)) {
                WebLauncher.open(getContext(), getString(R.string.string_home_search_information), adsData.searchUrl);
            } else {
                WebLauncher.open(getContext(), getString(R.string.string_home_search_information), "https://m.portal.example/mobile/searchbox");
            }
        }
    };

    /**
     * Runs when a feed result carries no list. It ends pull-to-refresh as failed unless the
     * refresh state has dedupe enabled, marks load-more as an error, and then re-checks the
     * footer.
     */
    private void onLoadFinished() {
        if (!viewModel.getRefreshState().isDedupeEnabled()) {
            refreshLayout.finishRefresh(false);
        }
        recyclerView.loadMoreError();
        updateLoadMoreState();
    }

    /**
     * RecyclerView throws IllegalStateException when it is notified during a layout pass. In that
     * case the notify is posted to run after the pass; otherwise it runs at once.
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
     * Every observer uses the fragment as its lifecycle owner. The EventBus registration here is
     * paired with the unregister in onDestroyView, since EventBus throws on a second register of
     * the same subscriber.
     */
    private void observeData() {
        EventBus.getDefault().register(this);
        viewModel.getResourceLogs().observe(this, resourceLogObserver);
        viewModel.getRecommendLiveData().observe(this, recommendObserver);
        viewModel.getSubjectRecommend().observe(this, subjectObserver);
        viewModel.getRecommendGroups().observe(this, groupObserver);
        viewModel.getChapterRecommend().observe(this, allRecommendObserver);
        viewModel.getAdsLiveData().observe(this, adsObserver);
    }

    /**
     * A non-null list replaces the log section of the refresh state. A null list keeps the
     * previous logs.
     */
    public Observer<List<ResourceLog>> resourceLogObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> logList) {
            if (logList != null) {
                viewModel.getRefreshState().setRecentLogs(logList);
                refreshAdapter();
            }
        }
    };

    /**
     * A list updates the feed together with the server's total count. Null data or a null list is
     * treated as a finished, failed load.
     */
    public Observer<RecommendData> recommendObserver = new Observer<RecommendData>() {
        @Override
        public void onChanged(@Nullable RecommendData recommend) {
            if (recommend != null && recommend.recommendList != null) {
                showRecommendList(recommend.recommendList, recommend.allCount);
            } else {
                onLoadFinished();
            }
        }
    };

    /**
     * The subject list is stored even when it is null, which can empty that section.
     * allRecommendObserver skips null lists instead.
     */
    public Observer<RecommendData> subjectObserver = new Observer<RecommendData>() {
        @Override
        public void onChanged(@Nullable RecommendData recommend) {
            if (recommend != null) {
                viewModel.getRefreshState().setSubjects(recommend.recommendSubjectList);
                refreshAdapter();
            }
        }
    };
    /**
     * Works the same way as subjectObserver, but for the group section: a null group list is
     * stored as is.
     */
    public Observer<RecommendData> groupObserver = new Observer<RecommendData>() {
        @Override
        public void onChanged(@Nullable RecommendData recommend) {
            if (recommend != null) {
                viewModel.getRefreshState().setGroups(recommend.recommendGroupList);
                refreshAdapter();
            }
        }
    };
    /**
     * Handles the chapter recommendation reply. It first starts a forced reload of subjects,
     * groups and the first feed page, then applies any non-null subject and group lists from this
     * reply. A feed list is shown with count -1 and returns early; with no feed list the load is
     * finished as failed.
     */
    public Observer<RecommendData> allRecommendObserver = new Observer<RecommendData>() {
        @Override
        public void onChanged(@Nullable RecommendData recommend) {
            refreshData(false, true);
            if (recommend != null) {
                if (recommend.recommendSubjectList != null) {
                    viewModel.getRefreshState().setSubjects(recommend.recommendSubjectList);
                }
                if (recommend.recommendGroupList != null) {
                    viewModel.getRefreshState().setGroups(recommend.recommendGroupList);
                }
                if (recommend.recommendList != null) {
                    showRecommendList(recommend.recommendList, -1);
                    return;
                }
            }
            onLoadFinished();
        }
    };

    public Observer<RecommendAdsData> adsObserver = new Observer<RecommendAdsData>() {
        @Override
        public void onChanged(@Nullable RecommendAdsData adsData) {
            if (adsData != null) {
                // An isSearch of 1 shows the header search entry, and any other value hides it.
                // Null ads data leaves the entry as it was.
                header.setSearchVisible(adsData.isSearch == 1);
            }
        }
    };

    /**
     * With no feed rows the footer hides. Otherwise it shows only when the list is longer than the
     * visible span. For example, 20 items with rows 3 to 8 visible give a position of 19, which
     * exceeds 5, so the footer shows. With 4 items and rows 0 to 3 visible, 3 does not exceed 3,
     * so it hides. A null adapter leaves the footer unchanged.
     */
    private void updateLoadMoreState() {
        if (loadMoreFooter == null) {
            return;
        }
        if (viewModel.getRefreshState().isRecommendsEmpty()) {
            loadMoreFooter.hide();
        } else if (recyclerView.getAdapter() != null) {
            int position = recyclerView.getAdapter().getItemCount() - 1;
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            int visibleItems = lastPosition - layoutManager.findFirstVisibleItemPosition();
            if (position > visibleItems && lastPosition != RecyclerView.NO_POSITION) {
                loadMoreFooter.show();
            } else {
                loadMoreFooter.hide();
            }
        }
    }

    /**
     * Estimates the scroll offset as the first visible row's height times its position minus its
     * top, which assumes equal row heights. For example, a 300 px row at position 2 with a top of
     * -50 gives 650, so the button shows if getGridSpan returns 400. It hides only at exactly 0 or
     * when no view is found, so between those points it keeps its state.
     */
    private void updateFloatButton() {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(firstVisiblePosition);
        if (firstView != null) {
            int y = firstView.getHeight() * firstVisiblePosition - firstView.getTop();
            int height = viewModel.getGridSpan();
            if (y >= height) {
                floatButton.show();
            } else if (y == 0) {
                floatButton.hide();
            }
        } else {
            floatButton.hide();
        }
    }

    private void initView(View view) {
        containerLayout = view.findViewById(R.id.rl_home_page_container);
        refreshLayout = view.findViewById(R.id.refresh_home_page);
        // The refresh layout handles pull-to-refresh only. Paging comes from the list's own auto
        // load-more with the footer, so the layout's load-more is turned off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        floatButton = view.findViewById(R.id.iv_to_top);

        recyclerView = view.findViewById(R.id.rv_home_page);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The header must exist before loadData and the observers call into it, which the order in
        // onCreateView ensures.
        header = new HomePageHeader(getContext());
        recyclerView.addHeader(header);

        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooter(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        // Starts hidden until updateLoadMoreState finds that the rows overflow the screen.
        loadMoreFooter.hide();

        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(this);
        recyclerView.setOnItemLongClickListener(this);
        recyclerView.setOnItemMenuClickListener(this);

        // The adapter shares the view model's refresh state. Observers change what is shown by
        // writing to that state and then calling refreshAdapter.
        adapter = new RecommendAdapter(getContext(), viewModel.getRefreshState());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the view model is ready when initView builds the
        // adapter.
        initViewModel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the EventBus, account and config registrations made while the view was built. The
        // LiveData observers end with the fragment lifecycle instead.
        EventBus.getDefault().unregister(this);
        AccountManager.getInstance().removeAccountListener(this);
        HomePageConfigManager.getInstance().unregisterCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the recent-use logs on every resume, so records opened on other screens appear
        // when the user returns.
        viewModel.loadResourceLogs();
    }

    public void scrollToTop(boolean smooth) {
        if (smooth) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onRecentMore() {
        openRecentRecord();
    }

    /**
     * EventBus subscriber. Only a non-null, enabled toggle reloads the logs.
     */
    @Subscribe
    public void refreshRecords(ToggleState toggle) {
        if (toggle != null && toggle.enabled) {
            viewModel.loadResourceLogs();
        }
    }

    @Override
    public void onReload() {
        // isFastClick drops repeated taps that come in quick succession.
        if (CommonUtils.isFastClick()) {
            return;
        }
        // A non-forced reload of subjects, groups and the first feed page. Pull-to-refresh forces
        // the same reload.
        refreshData(false, false);
    }

    @Override
    public void openRecentRecord() {
        RecentRecordActivity.start(activity, 1);
        MobclickAgent.onEvent(AppRuntime.getInstance().getContext(), "home_recentMore");
    }

    /**
     * Merges a feed page into the refresh state with the given total, which is -1 when the chapter
     * reply supplies it. It ends pull-to-refresh as a success unless dedupe is enabled, passes
     * hasMore to the list so auto-loading knows whether to continue, and redraws.
     */
    private void showRecommendList(List<HomeRecommend> recommendList, int count) {
        RecommendListModel refreshState = viewModel.getRefreshState();
        viewModel.getRefreshState().loadRecommends(recommendList, count);
        if (!refreshState.isDedupeEnabled()) {
            refreshLayout.finishRefresh(true);
        }
        recyclerView.finishLoadMore(false, refreshState.hasMore());
        refreshAdapter();
    }

    /**
     * 打开笔记
     */
    private void openNote(NoteInfo recommendNote) {
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("noteId", recommendNote.getCid());
        intent.putExtra("createrPuId", recommendNote.getCreaterPuid());
        intent.putExtra("createrId", recommendNote.getCreaterId());
        intent.putExtra("notebookCid", recommendNote.getNotebookCid());
        // An empty notebook name is replaced with the root-folder label on the note object itself,
        // so the change stays on that bean after the call.
        if (TextUtils.isEmpty(recommendNote.getNotebookName())) {
            recommendNote.setNotebookName(getString(R.string.comment_root_folder));
        }
        intent.putExtra("notebookName", recommendNote.getNotebookName());
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Only a pinned record, with a topSign of 1, reacts to a long press by opening the sort
        // screen. Other rows and unpinned records are ignored.
        Object object = viewModel.getRefreshState().getItem(position);
        if (object instanceof ResourceLog) {
            ResourceLog log = (ResourceLog) object;
            if (log.getTopSign() == 1) {
                CommonRecordSortActivity.start(getContext());
            }
        }
    }

    /**
     * When loadMore is true, only the next feed page is fetched. When it is false, subjects and
     * groups are reloaded as well. force goes to loadRecommend: onRefresh and the chapter reply
     * pass true, while onReload and onLoadMore pass false.
     */
    private void refreshData(boolean loadMore, boolean force) {
        if (!loadMore) {
            viewModel.loadSubjectRecommend();
            viewModel.loadRecommendGroups();
        }
        viewModel.loadRecommend(loadMore, force);
    }

    /**
     * Asks before removing a record. On confirm it requests the removal and, for a pinned record,
     * also clears the pin. Both buttons close the swipe menu.
     */
    private void showClearRecordDialog(SwipeMenuBridge menuBridge, final ResourceLog log) {
        AlertDialogBuilder alertDialog = new AlertDialogBuilder(getContext());
        alertDialog.setMessage(getString(R.string.string_home_clear_record));
        alertDialog.setPositiveButton(getString(R.string.string_home_clear),
                (dialog, which) -> {
                    viewModel.queryResourceAccess(log).observe(HomePageFragment.this, new Observer<Boolean>() {
                        @Override
                        public void onChanged(@Nullable Boolean result) {
                            if (result == Boolean.TRUE) {
                                // A TRUE reply reloads the logs 200 ms later through the main
                                // handler. Any other reply leaves the list unchanged.
                                handler.postDelayed(() -> viewModel.loadResourceLogs(), 200);
                            }
                        }
                    });
                    // A pinned record also gets a URL request with topSign 0.
                    if (log.getTopSign() == 1) {
                        viewModel.queryResourceUrl(log, 0).observe(HomePageFragment.this, new Observer<ApiResponse<String>>() {
                            @Override
                            public void onChanged(@Nullable ApiResponse<String> response) {
                            }
                        });
                    }
                    // The dialog cannot be cancelled, so one of the two buttons always runs and
                    // menuBridge.closeMenu() is called in every case.
                    menuBridge.closeMenu();
                });
        alertDialog.setNegativeButton(getString(R.string.validate_listview_Cancel),
                (dialog, which) -> menuBridge.closeMenu());
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads everything except the header and the micro config: it resets the
        // adapter, reloads the logs and ads, and forces the subject, group and feed reload.
        adapter.reset();
        viewModel.loadResourceLogs();
        viewModel.loadAds();
        refreshData(false, true);
    }

    @Override
    public void onLoadMore() {
        // Auto load-more from the list or the footer fetches only the next feed page.
        refreshData(true, false);
    }


    /**
     * Starts the join flow for a recommended group. Direct joins report through JoinCallback, and
     * groups that need an application report through ApplyCallback, which is anchored on
     * containerLayout. Each callback that shows a toast or redraws first returns early if the host
     * is finishing.
     */
    private void joinGroup(RecommendGroup recommendGroup) {
        GroupJoinHelper groupJoinHelper = GroupJoinHelper.create(activity, recommendGroup.getGroupData(), getLoaderManager(), 1);
        groupJoinHelper.setCallback(new GroupJoinHelper.JoinCallback() {
            @Override
            public void onData(TData<String> tData) {

            }

            @Override
            public void onSuccess() {
                if (isActivityGone()) {
                    return;
                }
                // The flag is set on the shared bean so the adapter shows the joined state at
                // once. GroupManager then refreshes the user's groups.
                recommendGroup.setJoinGroup(true);
                ToastUtils.show(activity, "欢迎加入" + recommendGroup.getGroupData().getName() + "小组，快去留下你的足迹吧");
                refreshAdapter();
                GroupManager.getInstance(activity).load(activity, GroupManager.LoadMode.REFRESH);
            }

            @Override
            public void onMessage(String message) {
                if (isActivityGone()) {
                    return;
                }
                if (!StringUtils2.isBlank(message)) {
                    ToastUtils.show(activity, message);
                }
                // A reply that matches the already-joined text also marks the bean as joined. The
                // redraw happens only if the flag was false.
                if ("已加入过该小组".equals(message)) {
                    if (!recommendGroup.isJoinGroup()) {
                        recommendGroup.setJoinGroup(true);
                        refreshAdapter();
                    }
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {

            }
        });
        groupJoinHelper.apply(containerLayout, new GroupApplyHelper.ApplyCallback() {
            @Override
            public void onRequestData(TData<String> tData) {

            }

            @Override
            public void onSent(Group group, String message) {
                if (isActivityGone()) {
                    return;
                }
                // An empty message falls back to a fixed sent-successfully text.
                if (StringUtils2.isEmpty(message)) {
                    message = "您的申请已发送成功";
                }
                ToastUtils.show(activity, message);
            }

            @Override
            public void onError(String message) {
                if (isActivityGone()) {
                    return;
                }
                // An empty message falls back to a fixed request-failed text.
                if (StringUtils2.isEmpty(message)) {
                    message = "请求发送失败";
                }
                ToastUtils.show(activity, message);
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestEnd() {

            }
        });
    }

    /**
     * Builds a right-side swipe menu for each row as it is bound. The Paint is reused across calls
     * only to measure titles.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        public Paint paint = new Paint();

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            int recommendType = adapter.getItemViewType(position);
            // Rows of view type 1 or 5 get no swipe menu, and the check stops before the item is
            // looked up.
            if (recommendType == 1 || recommendType == 5) {
                return;
            }
            Object item = viewModel.getRefreshState().getItem(position);
            if (item instanceof ResourceLog) {
                ResourceLog log = (ResourceLog) item;
                // A recommendType of 1 labels the action as not interested, and any other value
                // labels it as delete record. Both use the same delete colour, and both lead to
                // showClearRecordDialog.
                if (log.getRecommendType() == 1) {
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.string_home_uninterested), getResources().getColor(com.fanzhou.R.color.common_delete)));
                } else {
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.public_delete_record), getResources().getColor(com.fanzhou.R.color.common_delete)));
                }
            }
        }

        // The width is the title measured at 14 sp plus 24 dp of padding. For example, a title
        // measuring 84 px on a density-3 screen gets 84 + 72 = 156 px. The item fills the row
        // height.
        private SwipeMenuItem createMenuItem(String title, int color) {
            paint.setTextSize(DensityUtils.sp2px(getContext(), 14));
            int width = (int) paint.measureText(title) + DensityUtils.dp2px(getContext(), 24);
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(color)
                    .setText(title)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
    };

    @Override
    public void onItemClick(View view, int position) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        Object object = viewModel.getRefreshState().getItem(position);
        // Chooses the action by the class of the item that the refresh state holds at this
        // position. Items of other classes are ignored.
        if (object instanceof ResourceLog) {
            ResourceLog log = (ResourceLog) object;
            if (viewModel.getRefreshState().isDivider(log.getCataid())) {
                if ("id_divider_recent_use".equals(log.getCataid())) {
                }
            } else if ("id_divider_recent_footer".equals(log.getCataid())) {
                // The recent-record footer row opens the full history screen, and any other record
                // is opened through the view model.
                openRecentRecord();
            } else {
                viewModel.openResource(this, log);
            }
        } else if (object instanceof HomeRecommend) {
            HomeRecommend homeRecommend = (HomeRecommend) object;
            // Type 1 opens a topic, type 2 a note, and type 3 the sticky subject's page with an
            // empty title. Other types do nothing.
            if (homeRecommend.getType() == 1) {//话题
                openTopic(homeRecommend);
            } else if (homeRecommend.getType() == 2) {//笔记
                openNote(homeRecommend.getNote());
            } else if (homeRecommend.getType() == 3) {
                WebLauncher.open(getContext(), "", homeRecommend.getStickySubject().getResUrl());
            }

        } else if (object instanceof RecommendSubject) {
            RecommendSubject recommendSubject = (RecommendSubject) object;
            ResourceLog resourceLog = recommendSubject.getResourceLog();
            // A subject without a resource log is ignored.
            if (resourceLog != null) {
                viewModel.openResource(this, resourceLog);
            }
        }
    }

    @Override
    public void onGroupClick(RecommendGroup recommendGroup) {
        // A group without data is ignored.
        if (recommendGroup.getGroupData() != null) {
            FolderNavigator.open(activity, recommendGroup.getGroupData());
        }
    }

    /**
     * Unsubscribes the subject's attachment. On status 1 it shows the server message, clears the
     * subscribed flag on the bean and redraws. Other statuses leave the bean unchanged, and
     * failures show nothing.
     */
    public void cancelSubscribe(RecommendSubject subject) {
        ResourceOperator.unsubscribe(activity,
                subject.getAttachment(),
                new ResourceOperator.OperationCallback() {
                    @Override
                    public void onResult(String tag, Result result) {
                        if (isActivityGone()) {
                            return;
                        }
                        if (result.getStatus() == 1) {
                            ToastUtils.show(activity,
                                    result.getMessage(),
                                    true);
                            subject.setSubscribe(false);
                            refreshAdapter();
                        }
                    }

                    @Override
                    public void onFailure(String tag, String error) {
                    }
                });
    }

    /**
     * Builds the arguments in a Bundle nested under the args extra. groupId is the circle id
     * turned into a string. groupBBSId is added only when the recommendation carries a circle, and
     * uuid only when it is non-blank. from is fixed at 5. A recommendation without a topic opens
     * nothing.
     */
    private void openTopic(HomeRecommend homeRecommend) {
        RecommendTopic topic = homeRecommend.getTopic();
        if (topic != null) {
            Intent intent = new Intent(activity, TopicBodyActivity.class);
            Bundle args = new Bundle();
            args.putLong("topicId", topic.getId());
            args.putString("groupId", topic.getCircleId() + "");
            if (homeRecommend.getCircle() != null) {
                args.putString("groupBBSId", homeRecommend.getCircle().getBbsid());
            }
            args.putString("groupName", topic.getCircleName());
            if (!StringUtils2.isBlank(topic.getUuid())) {
                args.putString("uuid", topic.getUuid());
            }
            args.putInt("from", 5);
            intent.putExtra("args", args);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, int position) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        Object object = viewModel.getRefreshState().getItem(position);
        // Whatever the menu label, a record row goes to the clear-record dialog. Other row types
        // are ignored.
        if (object instanceof ResourceLog) {
            ResourceLog log = (ResourceLog) object;
            showClearRecordDialog(menuBridge, log);
        }
    }

    /**
     * Confirms un-pinning. menuBridge may be null, because toggleTop calls this without a swipe
     * menu, which is why each button checks it. Cancelling is disabled, so one of the two buttons
     * always runs.
     */
    private void showUnsignDialog(SwipeMenuBridge menuBridge, final ResourceLog log) {
        AlertDialogBuilder alertDialog = new AlertDialogBuilder(getContext());
        alertDialog.setMessage(getString(R.string.string_home_unsign_record));
        alertDialog.setPositiveButton(getString(R.string.string_home_unsign),
                (dialog, which) -> {
                    setRecordTop(log, 0);
                    if (menuBridge != null) {
                        menuBridge.closeMenu();
                    }
                });
        alertDialog.setNegativeButton(getString(R.string.validate_listview_Cancel),
                (dialog, which) -> {
                    if (menuBridge != null) {
                        menuBridge.closeMenu();
                    }
                });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Sends two requests for the new pin state. A TRUE reply to the state request shows a toast
     * and reloads the logs so the record moves; the URL request's reply is not read. Only pinning,
     * with a topSign of 1, records the analytics event.
     */
    private void setRecordTop(ResourceLog log, int topSign) {
        if (topSign == 1) {
            MobclickAgent.onEvent(AppRuntime.getInstance().getContext(), "home_top");
        }
        viewModel.queryResourceState(log, topSign).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean result) {
                if (result == Boolean.TRUE) {
                    ToastUtils.show(getContext(), "设置成功");
                    viewModel.loadResourceLogs();
                }
            }
        });
        viewModel.queryResourceUrl(log, topSign).observe(this, new Observer<ApiResponse<String>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<String> response) {
            }
        });
    }

    @Override
    public void toggleTop(ResourceLog log) {
        // An unpinned record is pinned at once, while a pinned one asks for confirmation first.
        // Other topSign values do nothing.
        if (log.getTopSign() == 0) {
            setRecordTop(log, 1);
        } else if (log.getTopSign() == 1) {
            showUnsignDialog(null, log);
        }
    }

    @Override
    public void onSubjectClick(RecommendSubject subject) {
        // Subjects without a resource log are ignored. A subscribed subject is unsubscribed
        // directly. Otherwise the user first picks a resource, and the subscription is made with
        // that pick.
        if (subject.getResourceLog() != null) {
            if (subject.isSubscribe()) {
                cancelSubscribe(subject);
            } else {
                ResourcePicker.pick(activity, new ResourcePicker.PickCallback() {
                    @Override
                    public void onPicked(Resource resource) {
                        subscribeWithResource(subject, resource);
                    }
                });
            }
        }
    }

    @Override
    public void onGroupJoin(RecommendGroup group) {
        joinGroup(group);
    }

    @Override
    public void onRecommendMore(int banner) {
        // Passes the banner value to the view model, with this fragment as the host that does the
        // navigation.
        viewModel.openBanner(this, banner);
    }

    /**
     * Works like cancelSubscribe in reverse. On status 1 it shows the message, sets the subscribed
     * flag and redraws; any other result leaves the bean unchanged.
     */
    public void subscribeWithResource(RecommendSubject subject, Resource resource) {
        ResourceOperator.subscribe(activity,
                subject.getAttachment(),
                resource,
                new ResourceOperator.OperationCallback() {
                    @Override
                    public void onResult(String tag, Result result) {
                        if (isActivityGone()) {
                            return;
                        }
                        if (result.getStatus() == 1) {
                            ToastUtils.show(activity,
                                    result.getMessage(),
                                    true);
                            subject.setSubscribe(true);
                            refreshAdapter();
                        }
                    }

                    @Override
                    public void onFailure(String tag, String error) {
                    }
                });
    }
}
