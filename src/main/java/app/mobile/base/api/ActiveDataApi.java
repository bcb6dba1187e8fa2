/*
 * Declares a Retrofit GET on ppt/activeData relative to ApiUrls.NOTE that returns LiveData. It
 * subscribes the observer with the activity as lifecycle owner, so LiveData removes the observer
 * when the activity is destroyed.
 */
package app.mobile.base.api;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.fanzhou.to.TData;

import app.core.lib.net.ApiResponse;
import app.main.base.net.ApiClient;
import app.net.ApiUrls;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The active data (animations, marks) of a course's slides, as a JSON text.
 */
public class ActiveDataApi {

    interface Service {
        @GET("ppt/activeData")
        LiveData<ApiResponse<TData<String>>> load(@Query("id") String id);
    }

    public static void load(Activity activity, String id, Observer<ApiResponse<TData<String>>> observer) {
        // The cast throws ClassCastException unless the Activity is a LifecycleOwner, such as a
        // support FragmentActivity. create is called anew on every load.
        ApiClient.forBaseUrl(ApiUrls.NOTE).create(Service.class).load(id).observe((LifecycleOwner) activity, observer);
    }
}
