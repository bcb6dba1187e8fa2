/*
 * Declares the Retrofit endpoints of the notice sync. The status and draft calls return LiveData
 * of ApiResponse for observing. The pull, check and upload calls return Call objects that the
 * caller must enqueue or execute. GET methods put their parameters in the query string, while the
 * POST methods are form-encoded and send each map entry as a form field.
 */
package notice.draft;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.notify.bean.NoticeDraft;
import com.elnoren.mobile.notify.bean.PullFolderData;
import com.elnoren.mobile.notify.bean.PullNoticeData;
import com.elnoren.mobile.notify.bean.SyncDataInfo;
import com.elnoren.mobile.notify.bean.UploadResult;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;

import app.core.lib.net.ApiResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The notice server's sync API: what changed, pages of notices and folders, the changes made on
 * the device, and the drafts.
 */
public interface NoticeApi {

    /**
     * The map is sent as query pairs exactly as given, so the caller builds every key the server
     * expects.
     */
    @GET("apis/notice/syncStatus")
    LiveData<ApiResponse<TData<SyncDataInfo>>> syncStatus(@QueryMap Map<String, String> params);

    @GET("apis/notice/pullNotices")
    Call<TData<PullNoticeData>> pullNotices(@QueryMap Map<String, String> params);

    @GET("apis/notice/pullFolders")
    Call<TData<PullFolderData>> pullFolders(@QueryMap Map<String, String> params);

    /**
     * Takes just two named query parameters, unlike the map-based pull calls.
     */
    @GET("apis/notice/checkNotice")
    Call<TData<String>> checkNotice(@Query("puid") String puid, @Query("idCode") String idCode);

    @FormUrlEncoded
    @POST("apis/notice/uploadNotice")
    Call<TData<UploadResult>> uploadNotice(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("apis/notice/uploadFolder")
    Call<TData<UploadResult>> uploadFolder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("apis/notice/uploadPraise")
    Call<TData<PraiseResult>> uploadPraise(@FieldMap Map<String, String> params);

    /**
     * Every argument goes as a string query parameter; Retrofit leaves out a query parameter whose
     * value is null.
     */
    @GET("apis/notice/drafts")
    LiveData<ApiResponse<TDataList<NoticeDraft>>> getDrafts(@Query("puid") String puid, @Query("uuids") String uuids,
                                                              @Query("pageSize") String pageSize, @Query("lastUpdateTime") String lastUpdateTime);

    /**
     * Shares its response shape with saveDraft: a TData wrapping a string, delivered through
     * LiveData.
     */
    @FormUrlEncoded
    @POST("apis/notice/operateDrafts")
    LiveData<ApiResponse<TData<String>>> operateDrafts(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("apis/notice/saveDraft")
    LiveData<ApiResponse<TData<String>>> saveDraft(@FieldMap Map<String, String> params);
}
