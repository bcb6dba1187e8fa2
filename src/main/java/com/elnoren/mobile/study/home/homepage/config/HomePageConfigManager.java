/*
 * Process-wide singleton that fetches the micro-service config for the signed-in account, caches
 * it as JSON in shared preferences keyed by the account's puid, and pushes fresh results to
 * registered callbacks. loadMicroConfig builds a fid string from the account and calls
 * AdRepository asynchronously. Only a successful response with result 1 and non-null data is saved
 * and then handed to notifyCallbacks. getCachedMicroConfig reads the cached copy back for whoever
 * is signed in at call time. Callbacks are keyed by LifecycleOwner in a concurrent map and removed
 * automatically when their owner is destroyed.
 */
package com.elnoren.mobile.study.home.homepage.config;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import com.elnoren.mobile.study.home.homepage.bean.MicroConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;

import app.home.recommend.data.AdRepository;
import app.home.recommend.microconfig.MicroConfigCallback;
import app.client.common.context.AppRuntime;
import app.core.base.json.GsonFactory;
import base.app.mobile.prefs.PreferenceUtils;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import app.common.util.StringUtils2;

/**
 * 用于存储和管理微服务配置
 */
public class HomePageConfigManager {

    public static final String PREFS_NAME = "sp_cx_home_page_config";
    public static final String KEY_MICRO_CONFIG = "micro_config";

    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly constructed instance.
     */
    public static volatile HomePageConfigManager instance;
    /**
     * Keyed by owner, so each owner holds at most one callback, and registering again replaces the
     * previous one.
     */
    public Map<LifecycleOwner, MicroConfigCallback> observers = new ConcurrentHashMap<>();

    public static HomePageConfigManager getInstance() {
        if (null == instance) {
            synchronized (HomePageConfigManager.class) {
                if (null == instance) {
                    instance = new HomePageConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 加载微服务配置
     */
    public void loadMicroConfig() {
        Account account = AccountManager.getInstance().getAccount();
        if (null == account) {
            return;
        }
        String inputFid;
        // Every unit fid is joined with commas. For fids 101 and 205 the buffer is "101,205,", and
        // the trailing comma is trimmed below to give "101,205".
        if (account.getUnitConfigInfos() != null && !account.getUnitConfigInfos().isEmpty()) {
            List<UnitConfigInfo> unitConfigInfos = account.getUnitConfigInfos();
            StringBuilder fidBuffer = new StringBuilder();
            for (UnitConfigInfo unitConfigInfo : unitConfigInfos) {
                fidBuffer.append(unitConfigInfo.getFid()).append(",");
            }

            inputFid = fidBuffer.toString();
            if (inputFid.length() > 0 && inputFid.endsWith(",")) {
                inputFid = inputFid.substring(0, inputFid.length() - 1);
            }
        } else {
            // With no unit configs, the single input fid is used; 0 counts as absent and leads to
            // the early return below, so no request is made.
            if (account.getInputfid() == 0) {
                inputFid = "";
            } else {
                inputFid = account.getInputfid() + "";
            }
        }
        if (StringUtils2.isEmpty(inputFid)) {
            return;
        }

        // The puid is captured before the asynchronous call, so the response is cached under the
        // account that made the request even if the signed-in account changes meanwhile.
        final String puid = account.getPuid();
        AdRepository.getInstance().loadMicroConfig(inputFid, new Callback<TData<MicroConfig>>() {
            @Override
            public void onResponse(Call<TData<MicroConfig>> call, Response<TData<MicroConfig>> response) {
                // Non-2xx responses, a result other than 1, null data and network failures
                // (onFailure is empty) are all dropped. In those cases the existing cache and the
                // callbacks are left untouched.
                if (response.isSuccessful()) {
                    TData<MicroConfig> dataModel = response.body();
                    if (null != dataModel && dataModel.getResult() == 1 && null != dataModel.getData()) {
                        // 1. 保存到本地缓存
                        saveToPrefs(puid, dataModel.getData());
                        // 2. 通知其他有观察者
                        notifyCallbacks(dataModel.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<TData<MicroConfig>> call, Throwable t) {
            }
        });
    }

    /**
     * 获取到本地缓存的微服务配置
     */
    public MicroConfig getCachedMicroConfig() {
        Account account = AccountManager.getInstance().getAccount();
        if (null == account || StringUtils2.isEmpty(account.getPuid())) {
            return null;
        }

        String puid = account.getPuid();
        // The key is "micro_config_" plus the puid, so each account keeps a separate cached config
        // in the same preferences file.
        String microConfigJson = PreferenceUtils.getString(
                AppRuntime.getInstance().getContext(),
                PREFS_NAME,
                KEY_MICRO_CONFIG + "_" + puid,
                "");
        if (!StringUtils2.isEmpty(microConfigJson)) {
            try {
                // A JSON string that fails to parse is caught and logged, and the method falls
                // through to return null, the same as having no cache.
                MicroConfig microConfig = (MicroConfig) GsonFactory.fromJson(microConfigJson, new TypeToken<MicroConfig>() {
                }.getType());
                return microConfig;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 添加微服务观察器，感知变化事件
     */
    public void registerCallback(LifecycleOwner lifecycleOwner, MicroConfigCallback callback) {
        // Null arguments and owners that are already DESTROYED are ignored. A destroyed owner
        // would never send ON_DESTROY again, so its entry would never be removed.
        if (null != callback && null != lifecycleOwner && lifecycleOwner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            // The lifecycle observer is attached only on an owner's first registration; later
            // calls only replace the callback, so each owner gets a single cleanup observer.
            if (!observers.containsKey(lifecycleOwner)) {
                // 注册lifecycleOwner的destroy事件，用于解注册操作
                lifecycleOwner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                    @Override
                    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            // Removing both the map entry and this observer on destroy drops every
                            // reference the manager holds to the owner.
                            unregisterCallback(lifecycleOwner);
                            lifecycleOwner.getLifecycle().removeObserver(this);
                        }
                    }
                });
            }
            observers.put(lifecycleOwner, callback);
        }
    }

    /**
     * 移除对应的观察者
     */
    public void unregisterCallback(LifecycleOwner lifecycleOwner) {
        observers.remove(lifecycleOwner);
    }

    /**
     * 写入本地进行持久化存储
     */
    private void saveToPrefs(String puid, MicroConfig microConfig) {
        if (StringUtils2.isEmpty(puid) || null == microConfig) {
            return;
        }

        String microConfigJson = "";
        try {
            microConfigJson = GsonFactory.toJson(microConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If serialization threw, the JSON stays empty and nothing is written, so the previous
        // cached value survives.
        if (!StringUtils2.isEmpty(microConfigJson)) {
            PreferenceUtils.putString(
                    AppRuntime.getInstance().getContext(),
                    PREFS_NAME,
                    KEY_MICRO_CONFIG + "_" + puid,
                    microConfigJson);
        }
    }

    /**
     * 通知观察者微服务配置加载完成
     */
    private void notifyCallbacks(MicroConfig microConfig) {
        // ConcurrentHashMap iteration is weakly consistent, so a callback that registers or
        // unregisters during this loop does not throw ConcurrentModificationException.
        for (Map.Entry<LifecycleOwner, MicroConfigCallback> entry : observers.entrySet()) {
            MicroConfigCallback microConfigCallback = entry.getValue();
            if (null != microConfigCallback) {
                microConfigCallback.onMicroConfig(microConfig);
            }
        }
    }

}
