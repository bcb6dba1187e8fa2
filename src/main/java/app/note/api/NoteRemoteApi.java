/*
 * Fetches a note's detail and deletes a note through a Retrofit service built on the note base
 * URL. Each call creates the service and observes the returned LiveData with the activity as
 * LifecycleOwner; the activity must be one, or the cast throws.
 */
package app.note.api;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.mobile.note.NoteInfo;
import com.fanzhou.to.TData;

import app.core.lib.net.ApiResponse;
import app.main.base.net.ApiClient;
import app.net.ApiUrls;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * A note on the server: its detail and its delete; each answer reaches the observer while the
 * activity lives.
 */
public class NoteRemoteApi {

    interface Service {
        @GET("note/detail")
        LiveData<ApiResponse<TData<NoteInfo>>> detail(@Query("cid") String cid, @Query("maxW") int maxWidth);

        /**
         * Sends cid and toRecycleBin as a form-encoded POST body rather than as query parameters.
         */
        @FormUrlEncoded
        @POST("note/delete")
        LiveData<ApiResponse<TData<String>>> delete(@Field("cid") String cid, @Field("toRecycleBin") int toRecycleBin);
    }

    private static Service api() {
        // A new service is created for every call; no instance is cached.
        return ApiClient.forBaseUrl(ApiUrls.NOTE).create(Service.class);
    }

    /** Deletes the note; toRecycleBin keeps it in the recycle bin. */
    public static void deleteNote(Activity activity, String cid, boolean toRecycleBin, Observer<ApiResponse<TData<String>>> observer) {
        // The flag is sent as 1 for the recycle bin and 0 otherwise.
        api().delete(cid, toRecycleBin ? 1 : 0).observe((LifecycleOwner) activity, observer);
    }

    /** The note with its images at most maxWidth wide. */
    public static void fetchNoteDetail(Activity activity, int maxWidth, String cid, Observer<ApiResponse<TData<NoteInfo>>> observer) {
        // maxWidth is sent unchanged as the maxW query parameter.
        api().detail(cid, maxWidth).observe((LifecycleOwner) activity, observer);
    }
}
