/*
 * Backs the home page by loading several feeds: subject groups, featured subjects, chapter
 * recommendations, the home feed, ads and recent resource logs. Each loader pulls one feed from a
 * repository and forwards it into its own MediatorLiveData, which the screen reads through the
 * matching getter. Most network loaders ignore loading states and detach their source after the
 * first settled response. They then publish the payload, or null on failure. Ads are also kept in
 * adsData, which openBanner reads, so banners open only after loadAds has delivered data. Opening
 * a resource branches on its category id, either to the download path or to ResourceOpener.
 */
package com.elnoren.mobile.study.home.homepage.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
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
import com.elnoren.mobile.study.home.homepage.bean.RecommendData;
import com.elnoren.mobile.webapp.ui.SubjectRedirectActivity;
import com.fanzhou.to.TData;

import app.core.lib.net.ApiResponse;
import app.common.util.DensityUtils;
import app.home.recommend.data.AdRepository;
import app.home.recommend.data.RecommendRepository2;
import app.home.recommend.data.RecommendRepository;
import app.home.recommend.ui.RecommendListModel;
import app.home.recommend.ui.HomePageFragment;
import app.home.recommend.LoadResult;
import app.common.mobile.study.resource.data.ResourceLogRepository;
import app.common.mobile.download.core.DownloadHelper;
import app.common.mobile.download.DownloadLauncher;
import app.common.mobile.statistics.NoteStatistics;
import app.net.resource.ResourceOpener;
import app.common.json.JsonParser;
import app.common.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageViewModel extends AndroidViewModel {

    /**
     * Holds the last successful ad response. Only loadAds sets it, and it stays null until the
     * first success.
     */
    public RecommendAdsData adsData;
    /**
     * List state whose dedupe flag loadRecommend sets from useCache before every home-feed
     * request.
     */
    public RecommendListModel refreshState;
    public DownloadHelper downloadHelper;
    public MediatorLiveData<List<ResourceLog>> resourceLogs = new MediatorLiveData<>();

    public MediatorLiveData<RecommendData> recommendLiveData = new MediatorLiveData<>();
    public MediatorLiveData<RecommendData> recommendGroups = new MediatorLiveData<>();
    public MediatorLiveData<RecommendData> subjectRecommend = new MediatorLiveData<>();
    public MediatorLiveData<RecommendData> chapterRecommend = new MediatorLiveData<>();
    public MediatorLiveData<RecommendAdsData> adsLiveData = new MediatorLiveData<>();
    /**
     * Used as local storage: loaders save each fresh server list into it, and loadChapterRecommend
     * reads from it.
     */
    public RecommendRepository2 subjectRepository = new RecommendRepository2();

    public ResourceOpener resourceJumper;

    public int gridSpan;

    public HomePageViewModel(@NonNull Application application) {
        super(application);
        this.downloadHelper = DownloadHelper.getInstance(application);
        this.resourceJumper = new ResourceOpener();
        this.refreshState = new RecommendListModel();
        // Twice the screen width reported by DensityUtils, so a width of 1080 gives 2160.
        this.gridSpan = DensityUtils.getScreenWidth(application) * 2;
    }

    public void loadRecommendGroups() {
        LiveData<ApiResponse<TData<RecommendData>>> source = RecommendRepository.getInstance().loadSubjects();
        // Loading emissions are skipped, so the source stays attached until a final success or
        // error arrives. Removing it afterwards stops later emissions from that repository
        // LiveData from reaching recommendGroups. Each call adds a fresh source.
        recommendGroups.addSource(source, new Observer<ApiResponse<TData<RecommendData>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<TData<RecommendData>> response) {
                if (response.isLoading()) {
                    return;
                }
                recommendGroups.removeSource(source);
                if (response.isSuccess()) {
                    TData<RecommendData> data = response.data;
                    // Only result 1 counts as success. A failed response, a missing body or any
                    // other result falls through to setValue(null). Result 1 with a null payload
                    // also publishes null, but skips saving.
                    if (data != null && data.getResult() == 1) {
                        if (data.getData() != null) {
                            subjectRepository.saveRecommendGroups(data.getData().recommendGroupList);
                        }
                        recommendGroups.setValue(data.getData());
                        return;
                    }
                }
                recommendGroups.setValue(null);
            }
        });
    }

    public LiveData<RecommendData> getRecommendGroups() {
        return recommendGroups;
    }

    public void loadSubjectRecommend() {
        LiveData<ApiResponse<TData<RecommendData>>> source = RecommendRepository.getInstance().loadFeatured();
        // Same settle-then-detach pattern as loadRecommendGroups, but it saves the subject list
        // instead of the group list.
        subjectRecommend.addSource(source, new Observer<ApiResponse<TData<RecommendData>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<TData<RecommendData>> response) {
                if (response.isLoading()) {
                    return;
                }
                subjectRecommend.removeSource(source);
                if (response.isSuccess()) {
                    TData<RecommendData> data = response.data;
                    if (data != null && data.getResult() == 1) {
                        if (data.getData() != null) {
                            subjectRepository.saveRecommendSubjects(data.getData().recommendSubjectList);
                        }
                        subjectRecommend.setValue(data.getData());
                        return;
                    }
                }
                subjectRecommend.setValue(null);
            }
        });
    }

    public LiveData<RecommendData> getSubjectRecommend() {
        return subjectRecommend;
    }

    public void loadResourceLogs() {
        // There is no loading state here. The first value, even null or empty, is published and
        // the source detached, so later emissions are not forwarded until this method is called
        // again.
        LiveData<List<ResourceLog>> source = ResourceLogRepository.getInstance().loadResourceLogs(this.getApplication());
        resourceLogs.addSource(source, new Observer<List<ResourceLog>>() {
            @Override
            public void onChanged(@Nullable List<ResourceLog> resourceLogs) {
                // The lambda parameter shadows the field, so the outer instance is named
                // explicitly.
                HomePageViewModel.this.resourceLogs.removeSource(source);
                HomePageViewModel.this.resourceLogs.setValue(resourceLogs);
            }
        });
    }

    public LiveData<List<ResourceLog>> getResourceLogs() {
        return this.resourceLogs;
    }

    public int getGridSpan() {
        return gridSpan;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * Reads the "key" field of the stored resource JSON and uses the second underscore-separated
     * part as the task id. For example, "x_42_y" gives "42", and a key without an underscore is
     * used whole. Returns null when the JSON is empty, fails to parse or has no key.
     */
    private DownloadTask findDownloadTask(ResourceLog resourceLog) {
        //这里主要是兼容下载资源的特殊处理------
        String resourceJson = resourceLog.getResourceJson();
        if (!StringUtils2.isEmpty(resourceJson)) {
            try {
                JSONObject jo = new JSONObject(resourceJson);
                String key = jo.optString("key");
                if (!TextUtils.isEmpty(key)) {
                    String[] keys = key.split("_");
                    String taskId = keys.length > 1 ? keys[1] : keys[0];
                    DownloadTask downloadTask = downloadHelper.getDownloadTask(taskId);
                    return downloadTask;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void loadChapterRecommend() {
        List<String> cataids = new ArrayList<>();
        cataids.add("100000020");
        cataids.add("100000021");
        cataids.add("100000001");
        cataids.add("100000013");
        cataids.add("subject_chapter");
        LiveData<LoadResult<RecommendData>> source = subjectRepository.loadRecommendData(cataids);
        // This source is never removed, so every emission from the repository is forwarded. A null
        // result or null data clears the value.
        chapterRecommend.addSource(source, new Observer<LoadResult<RecommendData>>() {
            @Override
            public void onChanged(@Nullable LoadResult<RecommendData> loadResult) {
                if (loadResult != null && loadResult.getData() != null) {
                    chapterRecommend.setValue(loadResult.getData());
                } else {
                    chapterRecommend.setValue(null);
                }
            }
        });
    }

    public LiveData<RecommendData> getChapterRecommend() {
        return chapterRecommend;
    }

    public RecommendListModel getRefreshState() {
        return refreshState;
    }

    public LiveData<RecommendData> getRecommendLiveData() {
        return recommendLiveData;
    }

    public void loadAds() {
        // On failure or an empty body nothing is published, and adsData keeps its previous value.
        LiveData<ApiResponse<RecommendAdsData>> source = AdRepository.getInstance().loadRecommendAds();
        adsLiveData.addSource(source, new Observer<ApiResponse<RecommendAdsData>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<RecommendAdsData> response) {
                if (response.isLoading()) {
                    return;
                }
                adsLiveData.removeSource(source);
                if (response.isSuccess()) {
                    RecommendAdsData data = response.data;
                    if (data != null) {
                        HomePageViewModel.this.adsData = data;
                        adsLiveData.setValue(data);
                    }
                }
            }
        });
    }

    public LiveData<RecommendAdsData> getAdsLiveData() {
        return adsLiveData;
    }

    /**
     * useCache turns on deduplication in refreshState and, when true, also skips saving the
     * returned list locally. appendToGroup is passed to the repository unchanged.
     */
    public void loadRecommend(boolean useCache, boolean appendToGroup) {
        refreshState.setDedupeEnabled(useCache);
        LiveData<ApiResponse<TData<RecommendData>>> source = RecommendRepository.getInstance().loadHomeFeed(appendToGroup);
        recommendLiveData.addSource(source, new Observer<ApiResponse<TData<RecommendData>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<TData<RecommendData>> response) {
                if (response.isLoading()) {
                    return;
                }
                recommendLiveData.removeSource(source);
                if (response.isSuccess()) {
                    TData<RecommendData> data = response.data;
                    if (data != null && data.getResult() == 1) {
                        RecommendData recommendData = data.getData();
                        if (recommendData != null) {
                            // Only non-cached loads overwrite the stored home recommendations.
                            if (!useCache) {
                                subjectRepository.saveHomeRecommends(recommendData.recommendList);
                            }

                            recommendLiveData.setValue(data.getData());
                            return;
                        }
                    }
                }
                recommendLiveData.setValue(null);
            }
        });
    }

    /**
     * Missing ads, out-of-range positions and banners without a channel are ignored. The channel
     * is wrapped in a new ResourceLog with its category id, key, object and JSON. It then takes
     * the same route as a history entry, and findDownloadTask can read the key back from that
     * JSON.
     */
    public void openBanner(HomePageFragment fragment, int position) {
        if (adsData != null && adsData.bannerListV2 != null && position >= 0 && position < adsData.bannerListV2.size()) {
            Resource resource = adsData.bannerListV2.get(position).getChannel();
            if (resource != null) {
                ResourceLog resourceLog = new ResourceLog();
                resourceLog.setCataid(resource.getCataid());
                resourceLog.setKey(resource.getKey());
                resourceLog.setResource(resource);
                resourceLog.setResourceJson(JsonParser.getInstance().toJson(resource));
                openResource(fragment, resourceLog);
            }
        }
    }

    public void openResource(HomePageFragment fragment, ResourceLog resourceLog) {
        // For this category, a matching download task is launched when one exists. Otherwise only
        // content that converts to AppInfo is opened, via SubjectRedirectActivity with the AppInfo
        // nested in an "args" bundle. Any other content in this category does nothing. Both paths
        // that open something record a statistics event.
        if ((Objects.equals("100000001", resourceLog.getCataid()))) {
            //下载资源处理
            DownloadTask task = findDownloadTask(resourceLog);
            if (task != null) {
                DownloadLauncher.getInstance().launch(fragment.getActivity(), task, downloadHelper);
                NoteStatistics.getInstance().recordDownload(fragment.getActivity(), task);
            } else {
                Object object = ResourceClassBridge.getContentObject(resourceLog.getResource());
                if (object instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) object;
                    Intent intent = new Intent(fragment.getActivity(), SubjectRedirectActivity.class);
                    Bundle args = new Bundle();
                    args.putParcelable("appInfo", appInfo);
                    intent.putExtra("args", args);
                    fragment.getActivity().startActivity(intent);
                    NoteStatistics.getInstance().recordResource(fragment.getActivity(), resourceLog.getResource());
                }
            }
        } else {
            // All other categories go to ResourceOpener, which receives both the activity and the
            // fragment.
            resourceJumper.open(fragment.getActivity(), fragment, resourceLog.getResource());
        }
    }

    /**
     * Returns the repository's LiveData without observing it, so the caller must observe it to get
     * the result. This method toggles the resource state.
     */
    public LiveData<Boolean> queryResourceState(ResourceLog resourceLog, int position) {
        return ResourceLogRepository.getInstance().toggleResourceState(this.getApplication(), resourceLog, position);
    }

    /**
     * Delegates to the repository's deleteResourceLog and returns its LiveData for the caller to
     * observe.
     */
    public LiveData<Boolean> queryResourceAccess(ResourceLog resourceLog) {
        return ResourceLogRepository.getInstance().deleteResourceLog(this.getApplication(), resourceLog);
    }

    /**
     * Delegates to the repository's reportResource with the position and returns the response
     * LiveData unobserved.
     */
    public LiveData<ApiResponse<String>> queryResourceUrl(ResourceLog resourceLog, int position) {
        return ResourceLogRepository.getInstance().reportResource(resourceLog, position);
    }

    public RecommendAdsData getAdsData() {
        return adsData;
    }
}
