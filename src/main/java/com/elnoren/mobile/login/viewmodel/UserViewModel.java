/*
 * Posts a multipart body to the friend-group endpoint through a Retrofit interface and returns the
 * call's LiveData directly. Each call builds a new client for the LEARN base address.
 */
package com.elnoren.mobile.login.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.contacts.PersonGroup;
import com.fanzhou.loader.ListData;

import app.core.lib.net.ApiResponse;
import app.main.base.net.ApiClient;
import app.net.ApiUrls;
import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Saves the remark and groups the user gives a followed person.
 */
public class UserViewModel extends ViewModel {

    /**
     * The path is relative to the base address given to ApiClient, and returning LiveData needs a
     * matching call adapter on that client.
     */
    interface FollowApi {
        @POST("apis/friend/updateFriendGroup")
        LiveData<ApiResponse<ResponseResult<ListData<PersonGroup>>>> updateFriendGroup(@Body MultipartBody body);
    }

    /** Sends the remark and group changes in body; the answer lists the groups created. */
    public LiveData<ApiResponse<ResponseResult<ListData<PersonGroup>>>> loadPersonGroups(MultipartBody body) {
        return ApiClient.forBaseUrl(ApiUrls.LEARN).create(FollowApi.class).updateFriendGroup(body);
    }
}
