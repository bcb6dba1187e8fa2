/*
 * Calls the note server's restore endpoint through Retrofit and hands the answer to an observer
 * tied to the activity's lifecycle.
 */
package app.note.repository;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.fanzhou.to.TData;

import app.core.lib.net.ApiResponse;
import app.main.base.net.ApiClient;
import app.net.ApiUrls;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The notes of the recycle bin: restoring one.
 */
public class NoteRepository {

    interface Service {
        @FormUrlEncoded
        @POST("note/restore")
        LiveData<ApiResponse<TData<String>>> restore(@Field("cid") String cid);
    }

    public static void restoreNote(Activity activity, String cid, Observer<ApiResponse<TData<String>>> observer) {
        // The activity must implement LifecycleOwner or the cast throws; LiveData delivers to the
        // observer only while the activity is started, and drops it once the activity is
        // destroyed.
        ApiClient.forBaseUrl(ApiUrls.NOTE).create(Service.class).restore(cid).observe((LifecycleOwner) activity, observer);
    }
}
