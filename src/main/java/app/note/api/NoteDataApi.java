/*
 * Asks the server through a Retrofit service on the note base URL whether a note, or its draft,
 * may be edited by the user. The answer arrives as LiveData holding a map of string keys to
 * integers. fetchEditStatus observes it with the activity as LifecycleOwner, so the observer is
 * called only while the activity is active and is removed when it is destroyed.
 */
package app.note.api;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.fanzhou.to.TData;

import java.util.HashMap;

import app.core.lib.net.ApiResponse;
import app.main.base.net.ApiClient;
import app.net.ApiUrls;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Whether the user may edit a note (a cooperative note is edited by one user at a time).
 */
public class NoteDataApi {

    interface Service {
        @GET("note/editStatus")
        LiveData<ApiResponse<TData<HashMap<String, Integer>>>> editStatus(@Query("cid") String cid,
                @Query("draftCid") String draftCid, @Query("puid") String puid);
    }

    public static void fetchEditStatus(Activity activity, String cid, String draftCid, String puid,
                                       Observer<ApiResponse<TData<HashMap<String, Integer>>>> observer) {
        // The activity must be a LifecycleOwner, or the cast throws.
        ApiClient.forBaseUrl(ApiUrls.NOTE).create(Service.class).editStatus(cid, draftCid, puid)
                .observe((LifecycleOwner) activity, observer);
    }
}
