/*
 * Declares two Retrofit GET requests whose relative paths resolve against the base URL of whatever
 * Retrofit instance creates the interface. Each answers with a LiveData of the list reply, and
 * every argument travels as a query string value.
 */
package app.core.main.notice;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.notify.bean.ExternalReadDetailsInfo;
import com.elnoren.mobile.notify.bean.ExternalReadListInfo;
import com.elnoren.mobile.notify.bean.TListNewData;

import app.core.lib.net.ApiResponse;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The notice server's requests about who outside the sender's unit read a notice.
 */
public interface NoticeDraftService {

    @GET("notice/external/readList")
    LiveData<ApiResponse<TListNewData<ExternalReadListInfo>>> getExternalReadList(@Query("noticeid") String noticeid,
            @Query("notePuid") String notePuid, @Query("publishUnitID") String publishUnitID);

    /**
     * isRead is a string like the others; Retrofit leaves a null argument out of the URL.
     */
    @GET("notice/external/readDetails")
    LiveData<ApiResponse<TListNewData<ExternalReadDetailsInfo>>> getExternalReadDetails(@Query("noticeid") String noticeid,
            @Query("cpi") String cpi, @Query("notePuid") String notePuid, @Query("publishUnitID") String publishUnitID,
            @Query("isRead") String isRead);
}
