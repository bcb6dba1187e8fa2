/*
 * Fetches the external-read list and details for a notice from a fixed base URL and exposes each
 * result as LiveData. Each call builds the service, starts its own request and returns a new
 * LiveData at once. The response is observed for the caller's lifecycle, and only non-null data
 * from a successful response is posted on. The context passed in must be a LifecycleOwner, such as
 * an activity, because it is cast to one for observing and is also used for the error toast.
 */
package com.elnoren.mobile.notify.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.notify.bean.ExternalReadDetailsInfo;
import com.elnoren.mobile.notify.bean.ExternalReadListInfo;
import com.elnoren.mobile.notify.bean.TListNewData;

import app.core.lib.net.ApiResponse;
import app.main.base.net.ApiClient;
import app.core.main.notice.NoticeDraftService;
import app.common.util.ToastUtils;

public class ExternalReadViewModel extends AndroidViewModel {

    public ExternalReadViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<TListNewData<ExternalReadListInfo>> getExternalReadList(Context context, String noticeid, String notePuid, String publishUnitID) {
        // A fresh holder per call, so two calls never share results; it stays empty if the request
        // fails or returns no data.
        MediatorLiveData<TListNewData<ExternalReadListInfo>> result = new MediatorLiveData<>();
        String url =  "https://share.example/";
        ApiClient.forBaseUrl(url)
                .create(NoticeDraftService.class)
                .getExternalReadList(noticeid, notePuid, publishUnitID)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<TListNewData<ExternalReadListInfo>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<TListNewData<ExternalReadListInfo>> response) {
                        if (response.isSuccess()) {
                            TListNewData<ExternalReadListInfo> data = response.data;
                            if (data != null) {
                                // postValue delivers on the main thread at a later point, not
                                // immediately.
                                result.postValue(data);
                            } else if (response.isError()) {
                                ToastUtils.show(context, "获取失败,请稍后重试");
                            }
                        }
                    }
                });
        return result;
    }

    /**
     * Same flow as getExternalReadList, with cpi and isRead also forwarded to the details endpoint
     * in this order.
     */
    public LiveData<TListNewData<ExternalReadDetailsInfo>> getExternalReadDetails(Context context, String noticeid, String cpi, String notePuid, String publishUnitID, String isRead) {
        MediatorLiveData<TListNewData<ExternalReadDetailsInfo>> result = new MediatorLiveData<>();
        String url =  "https://share.example/";
        ApiClient.forBaseUrl(url)
                .create(NoticeDraftService.class)
                .getExternalReadDetails(noticeid, cpi, notePuid, publishUnitID, isRead)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<TListNewData<ExternalReadDetailsInfo>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<TListNewData<ExternalReadDetailsInfo>> response) {
                        if (response.isSuccess()) {
                            TListNewData<ExternalReadDetailsInfo> data = response.data;
                            if (data != null) {
                                result.postValue(data);
                            } else if (response.isError()) {
                                ToastUtils.show(context, "获取失败,请稍后重试");
                            }
                        }
                    }
                });
        return result;
    }
}
