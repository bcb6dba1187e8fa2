/*
 * Lists the folders shared with the current user, or the contents of one of them. Each call builds
 * a new disk API client with the AuthInterceptor and sends the puid of the account signed in at
 * that moment, so the answer follows whichever account is current.
 */
package com.app.main.cloud.data;

import android.arch.lifecycle.LiveData;

import com.app.main.cloud.api.AuthInterceptor;
import com.app.main.cloud.api.CloudApi;
import com.elnoren.mobile.clouddisk.bean.CloudListResponse;
import com.elnoren.study.account.AccountManager;

import app.core.lib.net.ApiResponse;
import app.main.base.net.ApiClient;
import app.net.ApiUrls;

/**
 * Fetches the folders shared with the user, with their shares.
 */
public class ShareInfoStore {
    private static final ShareInfoStore INSTANCE = new ShareInfoStore();

    public static ShareInfoStore getInstance() {
        return INSTANCE;
    }

    /** The listing of a folder shared with the user, "0" for all of them. */
    public LiveData<ApiResponse<CloudListResponse>> getFolderInfo(String folderId) {
        return ApiClient.builder().interceptors(new AuthInterceptor()).baseUrl(ApiUrls.DISK).create(CloudApi.class)
                .listSharedToMe(AccountManager.getInstance().getAccount().getPuid(), folderId);
    }
}
