/*
 * Holds the home page state: a paged recommendation feed, recommendation ads and the user's
 * resource study logs, each published through a MediatorLiveData that repository results are piped
 * into. Each load method adds a one-shot source and removes it on its first usable result, so
 * repeated calls don't stack observers or publish twice. Paging state (currentPage, lastIndex,
 * totalPage) moves only when a recommendation page succeeds, and the page is saved in shared
 * preferences so restoreLoadState can resume it on the same calendar day. Opening a resource
 * either launches a cached download task, starts a redirect screen for an AppInfo content object,
 * or hands off to ResourceOpener.
 */
package com.elnoren.mobile.study.home.mainpage.Viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.homepage.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.UninterestResponse;
import com.elnoren.mobile.webapp.ui.SubjectRedirectActivity;
import com.elnoren.study.account.AccountManager;

import common.log.Logger;
import app.core.lib.net.ApiResponse;
import base.app.mobile.prefs.PreferenceUtils;
import app.home.recommend.data.AdRepository;
import app.recommend.data.RecommendRepository;
import app.home.mainpage.ui.HomePageFragment;
import app.home.mainpage.ui.HomeRecommendData;
import app.common.mobile.study.resource.data.ResourceLogRepository;
import app.common.mobile.download.core.DownloadHelper;
import app.common.mobile.download.DownloadLauncher;
import app.common.mobile.statistics.NoteStatistics;
import app.net.resource.ResourceOpener;
import app.common.util.StringUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPageViewModel extends AndroidViewModel {

    /**
     * Preference file and keys used by isLoadedToday, restoreLoadState and saveCurrentPage; the
     * time key holds epoch milliseconds and the page key the last page loaded, or 0 after a day
     * change.
     */
    public static final String SP_NAME = "sp_mainpage";
    public static final String KEY_LAST_LOAD_TIME = "mainpage_last_loadtime";
    public static final String KEY_LAST_LOAD_PAGE = "mainpage_last_loadpage";

    public DownloadHelper downloadManager;
    public ResourceOpener resourceHelper;
    public HomeRecommendData statManager;

    /**
     * What observers see: logsLiveData gets the first result of each loadResourceLogs call,
     * recommendLiveData gets a page or null on failure, and adsLiveData gets only successful ad
     * data.
     */
    public MediatorLiveData<List<ResourceLog>> logsLiveData = new MediatorLiveData<>();
    public MediatorLiveData<RecommendResponse> recommendLiveData = new MediatorLiveData<>();
    public MediatorLiveData<RecommendAdsData> adsLiveData = new MediatorLiveData<>();

    /**
     * The list passed to the previous reportNewRecommends call, kept so the next call can tell
     * which items are new.
     */
    public List<RecommendData> recommendList = new ArrayList<>();
    /**
     * Last successful ads result, for callers that read it directly instead of observing
     * adsLiveData.
     */
    public RecommendAdsData adsData;

    /**
     * 标记是否是刷新动作
     */
    public boolean refresh;
    /**
     * 当前页码
     */
    public int currentPage;
    /**
     * 最后一条专题的位置
     */
    public int lastIndex;
    /**
     * 总页数
     */
    public int totalPage;

    public MainPageViewModel(@NonNull Application application) {
        super(application);
        downloadManager = DownloadHelper.getInstance(application);
        resourceHelper = new ResourceOpener();
        statManager = new HomeRecommendData();
    }

    public HomeRecommendData getStatManager() {
        return statManager;
    }

    /**
     * Called after each successful page and after a day change, so the stored value is what
     * restoreLoadState reads back.
     */
    private void saveCurrentPage() {
        PreferenceUtils.putInt(getApplication().getApplicationContext(), SP_NAME,
                KEY_LAST_LOAD_PAGE, currentPage);
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * 查询资源状态
     */
    public LiveData<Boolean> queryResourceStatus(final ResourceLog resource) {
        return ResourceLogRepository.getInstance().queryResourceStatus(getApplication(), resource);
    }

    /**
     * 收藏或取消收藏资源
     */
    public LiveData<Boolean> toggleResourceState(ResourceLog resourceLog, int add) {
        return ResourceLogRepository.getInstance().toggleResourceState(getApplication(), resourceLog, add);
    }

    /**
     * 删除资源学习记录
     */
    public LiveData<Boolean> deleteRecord(ResourceLog resourceLog) {
        return ResourceLogRepository.getInstance().deleteResourceLog(getApplication(), resourceLog);
    }

    /**
     * 向服务器上报资源状态
     */
    public LiveData<ApiResponse<String>> reportResource(ResourceLog logs, int add) {
        return ResourceLogRepository.getInstance().reportResource(logs, add);
    }


    /**
     * 加载资源状态
     */
    public void loadResourceLogs() {
        final LiveData<List<ResourceLog>> source = ResourceLogRepository.getInstance().loadResourceLogs(getApplication());
        // Only the first emission of the repository source is forwarded; the source is detached
        // before publishing, so later emissions are not pushed and callers run this again to
        // reload.
        logsLiveData.addSource(source, new Observer<List<ResourceLog>>() {
            @Override
            public void onChanged(@Nullable List<ResourceLog> all) {
                logsLiveData.removeSource(source);
                logsLiveData.setValue(all);
            }
        });

    }

    /**
     * 观察资源状态数据
     */
    public LiveData<List<ResourceLog>> getResourceLogs() {
        return logsLiveData;
    }

    /**
     * 判断是否是最后一页
     *
     * @return 返回true 最后一页
     */
    public boolean isLastPage() {
        // totalPage is 0 until a page succeeds, so with currentPage 0 this is true before the
        // first load; after a success with currentPage 3 and totalPage 3 it is also true.
        return currentPage >= totalPage;
    }

    /**
     * Whether a page of recommendations has arrived since the view model was made.
     */
    public boolean isLoaded() {
        // A failed load sets the value back to null, so this turns false again after a failure.
        return recommendLiveData.getValue() != null;
    }

    /**
     * 是否为刷新动作
     */
    public boolean isRefresh() {
        return refresh;
    }

    /**
     * 判断今日是否有加载过推荐数据
     */
    public boolean isLoadedToday() {
        long lastLoadTime = PreferenceUtils.getLong(
                getApplication().getApplicationContext(),
                SP_NAME, KEY_LAST_LOAD_TIME, 0L);
        // 0 is the default when no time was ever stored, so it counts as not loaded.
        if (lastLoadTime == 0L) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        Date lastDate = new Date(lastLoadTime);
        Date currentDate = new Date(currentTime);
        // Both instants are formatted as yyyyMMdd in the default time zone, so this compares
        // calendar days, not a 24-hour window: 23:50 yesterday and 00:10 today count as different
        // days.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String lastDateStr = format.format(lastDate);
        String currentDateStr = format.format(currentDate);
        return lastDateStr.equals(currentDateStr);
    }

    /**
     * 恢复上次加载状态
     * 1、判断是否跨天
     * 2、如果跨天将缓存中页码置为0，方便从首页开始加载
     * 3、加载更多完成后 保存页码到缓存中，方便下次恢复
     */
    public void restoreLoadState() {
        int lastPage = PreferenceUtils.getInt(
                getApplication().getApplicationContext(),
                SP_NAME, KEY_LAST_LOAD_PAGE, 0);
        boolean loadedToday = isLoadedToday();
        // On a new day the stored page is ignored, so the next load asks for page 1 (currentPage 0
        // plus one).
        currentPage = loadedToday ? lastPage : 0;
        if (!loadedToday) {
            // Within this class the load time is written only here, so "loaded today" means this
            // method already ran today; stamping the time and saving page 0 lets a later call on
            // the same day keep whatever page has been saved since.
            long currentTime = System.currentTimeMillis();
            PreferenceUtils.putLong(getApplication().getApplicationContext(), SP_NAME,
                    KEY_LAST_LOAD_TIME, currentTime);
            saveCurrentPage();
        }
    }

    /**
     * ========================
     * 处理推荐数据的加载
     * ========================
     */

    public LiveData<RecommendResponse> getRecommendLiveData() {
        return recommendLiveData;
    }

    /**
     * refresh picks the pull type sent to the server (0 for refresh, 1 for load more) and whether
     * the index continues from lastIndex; isCheckTotal stops a request past the known total.
     */
    public void loadRecommendPage(boolean refresh, boolean isCheckTotal) {
        // Stored before the total check, so isRefresh reflects this call even when no request is
        // made.
        this.refresh = refresh;
        final int pullType = refresh ? 0 : 1;
        // The page is currentPage + 1 for both modes; e.g. currentPage 2 requests page 3, and the
        // index is lastIndex + 1 (5 when lastIndex is 4) for a refresh, otherwise 1.
        final int page = currentPage + 1;
        final int index = refresh ? lastIndex + 1 : 1;
        Logger.debug("mainpage", "page: " + page + "      index: " + index);
        // totalPage is 0 until a page succeeds, so the first request is never blocked; with
        // totalPage 3 and currentPage 3, page 4 returns here and nothing is published.
        if (isCheckTotal && totalPage > 0 && page > totalPage) {
            return;
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final LiveData<ApiResponse<RecommendResponse>> source =
                Transformations.switchMap(
                        RecommendRepository.getInstance().fetchRecommend(puid, page, pullType, index),
                        response -> {
                            // Only a successful, non-null response with status true goes through
                            // processRecommend; anything else is wrapped unchanged in a new
                            // LiveData so the observer below still receives it.
                            if (response.isSuccess() && response.data != null && response.data.isStatus()) {
                                return RecommendRepository.getInstance().processRecommend(response);
                            }
                            MutableLiveData<ApiResponse<RecommendResponse>> processResult = new MutableLiveData<>();
                            processResult.postValue(response);
                            return processResult;
                        });
        recommendLiveData.addSource(source, response -> {
            // Loading states are skipped so the source stays attached until a final result
            // arrives.
            if (response.isLoading()) {
                return;
            }
            // Detaching each call's source after one result keeps an earlier request from
            // publishing again.
            recommendLiveData.removeSource(source);
            if (response.isSuccess() && response.data != null && response.data.isStatus()) {
                // Paging state moves only on success, so after a failure the next call asks for
                // the same page and index.
                currentPage = page;
                lastIndex = index;
                // The server total is a long and is narrowed to int here.
                totalPage = (int) response.data.getTotalPage();
                recommendLiveData.setValue(response.data);
                saveCurrentPage();
                return;
            }
            // null tells observers the load failed and makes isLoaded return false.
            recommendLiveData.setValue(null);
        });
    }

    public RecommendAdsData getAdsData() {
        return adsData;
    }

    /**
     * 获取推荐广告
     */
    public void loadRecommendAds() {
        final LiveData<ApiResponse<RecommendAdsData>> source =
                AdRepository.getInstance().loadRecommendAds();
        adsLiveData.addSource(source, response -> {
            if (response.isLoading()) {
                return;
            }
            adsLiveData.removeSource(source);
            // A failure publishes nothing and leaves adsData at its previous value.
            if (response.isSuccess() && response.data != null) {
                RecommendAdsData data = response.data;
                adsData = data;
                adsLiveData.setValue(data);
            }
        });
    }

    public LiveData<RecommendAdsData> getAdsLiveData() {
        return adsLiveData;
    }

    /**
     * 不感兴趣
     */
    public LiveData<ApiResponse<UninterestResponse>> dislikeRecommend(int position, RecommendData data) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // The numeric id, turned into a string, is what is sent as the stat id here, not the
        // item's statId.
        String statId = data.getId() + "";
        return RecommendRepository.getInstance().postUninterest(puid, position, statId);
    }

    /**
     * 将新出现的推荐数据上报给服务器
     */
    public LiveData<ApiResponse<String>> reportNewRecommends(List<RecommendData> list) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String statIds = "";
        boolean has;
        // An incoming item is skipped when any item of the previous list has the same id;
        // otherwise its statId is appended with a trailing comma. E.g. previous ids 1,2 and
        // incoming ids 2,3,4 with statIds b,c,d build "c,d,".
        for (RecommendData m : list) {
            has = false;
            for (RecommendData r : recommendList) {
                if (m.getId() == r.getId()) {
                    has = true;
                    break;
                }
            }
            if (has) {
                continue;
            }
            statIds += m.getStatId() + ",";
        }
        // The stored list is replaced even when nothing is reported, so the next call compares
        // against this list.
        recommendList.clear();
        recommendList.addAll(list);
        if (statIds.length() > 0) {
            // Drops the trailing comma, turning "c,d," into "c,d" before the request.
            statIds = statIds.substring(0, statIds.length() - 1);
            return RecommendRepository.getInstance().queryRids(puid, statIds);
        }
        // With no new items an empty LiveData that never emits is returned, so observers get no
        // callback.
        return new MutableLiveData<>();
    }

    /**
     * 按 statId 上报推荐数据
     */
    public LiveData<ApiResponse<String>> reportRecommendView(RecommendData module) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String statId = module.getStatId();
        return RecommendRepository.getInstance().queryRid(puid, statId);
    }

    /**
     * 打开资源
     */
    public void openResource(HomePageFragment parent, Resource resource) {
        if (resource == null) return;
        // Resources with this catalog id take the download path; every other catalog goes to
        // ResourceOpener.
        if (Objects.equals("100000001", resource.getCataid())) {
            // 网盘资源
            DownloadTask downloadTask = findDownloadTask(resource);
            // A cached download task wins; otherwise only an AppInfo content object opens
            // SubjectRedirectActivity, with the info nested in a bundle under "args", and any
            // other content does nothing.
            if (downloadTask != null) {
                DownloadLauncher.getInstance().launch(parent.getActivity(), downloadTask, downloadManager);
                NoteStatistics.getInstance().recordDownload(parent.getActivity(), downloadTask);
            } else {
                Object object = ResourceClassBridge.getContentObject(resource);
                if (object instanceof AppInfo) {
                    AppInfo info = (AppInfo) object;
                    Intent intent = new Intent(parent.getActivity(), SubjectRedirectActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("appInfo", info);
                    intent.putExtra("args", bundle);
                    parent.getActivity().startActivity(intent);
                    NoteStatistics.getInstance().recordResource(parent.getActivity(), resource);
                }
            }
        } else {
            resourceHelper.open(parent.getActivity(), parent, resource);
        }
    }


    /**
     * 查找是否有缓存的下载任务
     */
    private DownloadTask findDownloadTask(Resource resource) {
        // Reads the "key" field of the resource's JSON content and looks the task up by the part
        // after the first underscore, or by the whole key when it has none; e.g. "a_42_b" looks up
        // "42". Empty content, an empty key or unparseable JSON give null.
        String jsonContent = resource.getContent();
        if (StringUtils2.isEmpty(jsonContent)) return null;
        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            String key = jsonObject.optString("key");
            if (!TextUtils.isEmpty(key)) {
                String[] kv = key.split("_");
                key = kv.length > 1 ? kv[1] : kv[0];
                return downloadManager.getDownloadTask(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
