/*
 * Retrofit declarations of the note server; each call returns LiveData that emits the ApiResponse
 * once the request finishes. Paths are relative to the base url the ApiClient was built for,
 * except getNoteBook, which takes a full url. getCooperateDraft is the one helper that builds the
 * client itself for ApiUrls.NOTE and ties the answer to an activity's lifecycle.
 */
package app.attachment.forward;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteDraft;
import com.elnoren.mobile.note.NoteInfo;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;

import app.core.lib.net.ApiResponse;
import app.main.base.net.ApiClient;
import app.net.ApiUrls;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit service of the note server's drafts: the drafts changed since a time, page by page,
 * and the upload of one local note.
 */
public interface NoteApi {

    /**
     * lastValue and lastUpdateTime carry where the previous fetch ended, and pageSize bounds how
     * many drafts one call returns.
     */
    @GET("apis/note/drafts")
    LiveData<ApiResponse<TDataList<NoteDraft>>> fetchDrafts(@Query("puid") String puid, @Query("lastValue") String lastValue,
            @Query("pageSize") int pageSize, @Query("lastUpdateTime") long lastUpdateTime, @Query("maxW") int maxWidth);

    /** del 1 deletes the draft on the server; mode 1 uploads without a sync result. */
    @FormUrlEncoded
    @POST("apis/note/uploadDraft")
    LiveData<ApiResponse<TData<String>>> uploadNote(@Field("puid") String puid, @Field("uuid") String uuid, @Field("cid") String cid,
            @Field("notebookCid") String notebookCid, @Field("title") String title, @Field("content") String content,
            @Field("imgs") String imgs, @Field("attachment") String attachment, @Field("rtf_content") String rtfContent,
            @Field("isRtf") int isRtf, @Field("del") int del, @Field("mode") int mode);

    /**
     * Takes only the user's puid, so it asks about that user's uploads as a whole rather than
     * about one draft.
     */
    @GET("apis/note/uploadResult")
    LiveData<ApiResponse<TData<String>>> getUploadResult(@Query("puid") String puid);

    /** The notebook that the address (ApiUrls.getNoteBookUrl) names. */
    @GET
    LiveData<ApiResponse<TData<NoteBook>>> getNoteBook(@Url String url);

    @GET("apis/note/cooperateDraft")
    LiveData<ApiResponse<TData<NoteInfo>>> cooperateDraft(@Query("cid") String cid, @Query("category") int category,
            @Query("maxW") int maxWidth);

    /** The draft of the cooperative note; the answer reaches the observer while the activity lives. */
    static void getCooperateDraft(Activity activity, int maxWidth, String cid, int category,
                                  Observer<ApiResponse<TData<NoteInfo>>> observer) {
        // A new client and service are built on every call. The activity is cast to
        // LifecycleOwner, so it must be one or the cast throws ClassCastException. LiveData stops
        // delivering to the observer once that owner is destroyed.
        ApiClient.forBaseUrl(ApiUrls.NOTE).create(NoteApi.class).cooperateDraft(cid, category, maxWidth)
                .observe((LifecycleOwner) activity, observer);
    }
}
