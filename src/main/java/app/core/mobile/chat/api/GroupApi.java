package app.core.mobile.chat.api;

import android.arch.lifecycle.LiveData;

import com.fanzhou.to.TData;

import app.core.lib.net.ApiResponse;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The group chat requests of the learning server.
 */
public interface GroupApi {

    /** Dismisses the group. */
    @GET("group/delete")
    LiveData<ApiResponse<TData<String>>> deleteGroup(@Query("groupId") String groupId);
}
