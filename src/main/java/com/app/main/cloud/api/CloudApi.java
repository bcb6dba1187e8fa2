package com.app.main.cloud.api;

import com.elnoren.mobile.clouddisk.bean.CloudMediaResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The cloud disk's service.
 */
public interface CloudApi {

    /** Where a stored audio or video file can be played from. */
    @GET("media/info")
    Call<CloudMediaResponse> getMediaInfo(@Query("puid") String puid, @Query("shareid") String shareId, @Query("objectid") String objectId);
}
