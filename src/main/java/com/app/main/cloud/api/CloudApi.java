/*
 * Retrofit declarations of the cloud disk's endpoints: relative paths resolve against the client's
 * base address, GET arguments go into the query and POST arguments into a form body. Every method
 * but getMediaInfo returns LiveData of ApiResponse, which needs the Retrofit instance to carry a
 * call adapter producing that type; getMediaInfo returns a plain Call the caller must enqueue or
 * execute. searchFiles takes a full address instead, which overrides the base address. Retrofit
 * leaves out a query or field whose value is null. Argument order differs: listShareFiles takes
 * size before page, listPersonalFiles and listUnitFiles page before size.
 */
package com.app.main.cloud.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.clouddisk.CloudObject;
import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudFolderShareResponse;
import com.elnoren.mobile.clouddisk.bean.CloudListResponse;
import com.elnoren.mobile.clouddisk.bean.CloudMediaResponse;
import com.elnoren.mobile.clouddisk.bean.CloudUserAuthResponse;
import com.elnoren.mobile.clouddisk.bean.UnitCloudSaveResponse;

import app.core.lib.net.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The cloud disk's service.
 */
public interface CloudApi {

    /** Where a stored audio or video file can be played from. */
    @GET("media/info")
    Call<CloudMediaResponse> getMediaInfo(@Query("puid") String puid, @Query("shareid") String shareId, @Query("objectid") String objectId);

    /** A page of a folder of the user's own disk ("" for its root). */
    @GET("pan/personal/list")
    LiveData<ApiResponse<CloudListResponse>> listPersonalFiles(@Query("puid") String puid, @Query("folderId") String folderId,
                                                               @Query("page") int page, @Query("size") int size,
                                                               @Query("addRec") int addRec, @Query("chooseResource") int chooseResource);

    /** A page of a folder of the unit's disk ("0" for its root). */
    @GET("pan/unit/list")
    LiveData<ApiResponse<CloudListResponse>> listUnitFiles(@Query("puid") String puid, @Query("folderId") String folderId,
                                                           @Query("page") int page, @Query("size") int size, @Query("fid") String fid);

    /** A page of a folder of a share. */
    @GET("pan/share/list")
    LiveData<ApiResponse<CloudListResponse>> listShareFiles(@Query("puid") String puid, @Query("shareid") String shareId,
                                                            @Query("folderId") String folderId, @Query("size") int size, @Query("page") int page);

    /** The folders shared with the user ("0" for all of them) or a folder of them, with its share. */
    @GET("pan/share/tome")
    LiveData<ApiResponse<CloudListResponse>> listSharedToMe(@Query("puid") String puid, @Query("folderId") String folderId);

    /** A search, at the address CloudUrls builds. */
    @GET
    LiveData<ApiResponse<CloudListResponse>> searchFiles(@Url String url);

    /** The user's role on a share. */
    @GET("pan/share/auth")
    LiveData<ApiResponse<CloudUserAuthResponse>> getShareAuth(@Query("puid") String puid, @Query("shareid") String shareId);

    /** Whether the user administers the unit's disk. */
    @GET("pan/unit/auth")
    LiveData<ApiResponse<CloudUserAuthResponse>> getUnitAuth(@Query("puid") String puid, @Query("fid") String fid);

    /** The shared folder as it is now. */
    @GET("pan/share/folder")
    LiveData<ApiResponse<CloudDiskFile1>> getShareFolder(@Query("puid") String puid, @Query("shareid") String shareId);

    /** The stored object of a file. */
    @GET("pan/object")
    LiveData<ApiResponse<CloudObject>> getCloudObject(@Query("resid") String resid, @Query("objectId") String objectId);

    /** Saves the entries (comma-separated resids) into the folder of the unit's disk. */
    @FormUrlEncoded
    @POST("pan/unit/save")
    LiveData<ApiResponse<UnitCloudSaveResponse>> saveToUnit(@Field("puid") String puid, @Field("resids") String resids,
                                                            @Field("userId") String userId, @Field("folderId") String folderId,
                                                            @Field("fid") String fid);

    /** Shares the folders (comma-separated resids). */
    @FormUrlEncoded
    @POST("pan/share/create")
    LiveData<ApiResponse<CloudFolderShareResponse>> createShare(@Field("puid") String puid, @Field("resids") String resids,
                                                                @Field("shareType") String shareType, @Field("validType") String validType,
                                                                @Field("source") String source);

    /**
     * Ends the share shareId of the user puid; like the other writes it is form-encoded and its
     * answer is parsed as a CloudBaseResponse.
     */
    @FormUrlEncoded
    @POST("pan/share/cancel")
    LiveData<ApiResponse<CloudBaseResponse>> cancelShare(@Field("puid") String puid, @Field("shareid") String shareId);

    /**
     * Deletes from the user's own disk; the Java parameter is singular but is sent as the resids
     * field, the same field saveToUnit and createShare fill with comma-separated ids.
     */
    @FormUrlEncoded
    @POST("pan/personal/delete")
    LiveData<ApiResponse<CloudBaseResponse>> deletePersonalFile(@Field("puid") String puid, @Field("resids") String resid);

    /**
     * The unit's counterpart of deletePersonalFile: the same resids field plus fid naming the
     * unit's disk.
     */
    @FormUrlEncoded
    @POST("pan/unit/delete")
    LiveData<ApiResponse<CloudBaseResponse>> deleteUnitFile(@Field("puid") String puid, @Field("resids") String resid, @Field("fid") String fid);

    /** Takes the entry out of the share. */
    @FormUrlEncoded
    @POST("pan/share/delete")
    LiveData<ApiResponse<CloudBaseResponse>> deleteShareFile(@Field("puid") String puid, @Field("shareid") String shareId, @Field("resids") String resid);

    /** Pins the entry to the top of its folder. */
    @FormUrlEncoded
    @POST("pan/stick")
    LiveData<ApiResponse<CloudBaseResponse>> stickFile(@Field("puid") String puid, @Field("resid") String resid, @Field("folderId") String folderId);

    /**
     * The reverse of stickFile, sending the same three fields.
     */
    @FormUrlEncoded
    @POST("pan/unstick")
    LiveData<ApiResponse<CloudBaseResponse>> unstickFile(@Field("puid") String puid, @Field("resid") String resid, @Field("folderId") String folderId);

    /** Makes a folder below the parent ("0" for the root); the answer's data is the new folder. */
    @FormUrlEncoded
    @POST("pan/folder/create")
    LiveData<ApiResponse<String>> createFolder(@Field("puid") String puid, @Field("parentId") String parentId, @Field("name") String name);

    /**
     * The name goes in the form body, which Retrofit URL-encodes, so spaces and non-ASCII text
     * arrive intact.
     */
    @FormUrlEncoded
    @POST("pan/rename")
    LiveData<ApiResponse<CloudBaseResponse>> renameFile(@Field("puid") String puid, @Field("resid") String resid, @Field("name") String name);
}
