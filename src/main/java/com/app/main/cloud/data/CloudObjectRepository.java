/*
 * Fetches the stored object of one cloud disk file by resource id and object id. Each call builds
 * a new API client for the disk base URL with the AuthInterceptor and returns the call's LiveData
 * response.
 */
package com.app.main.cloud.data;

import android.arch.lifecycle.LiveData;

import com.app.main.cloud.api.AuthInterceptor;
import com.app.main.cloud.api.CloudApi;
import com.elnoren.mobile.clouddisk.CloudObject;

import app.core.lib.net.ApiResponse;
import app.main.base.net.ApiClient;
import app.net.ApiUrls;

/**
 * Fetches the stored objects of cloud disk files.
 */
public class CloudObjectRepository {
    private static final CloudObjectRepository INSTANCE = new CloudObjectRepository();

    public static CloudObjectRepository getInstance() {
        return INSTANCE;
    }

    public LiveData<ApiResponse<CloudObject>> getCloudObject(String resid, String objectId) {
        return ApiClient.builder().interceptors(new AuthInterceptor()).baseUrl(ApiUrls.DISK).create(CloudApi.class)
                .getCloudObject(resid, objectId);
    }
}
