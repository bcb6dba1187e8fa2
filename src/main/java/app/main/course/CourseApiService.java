/*
 * A Retrofit interface: each call passes the full request url through @Url, and the answer comes
 * back as LiveData.
 */
package app.main.course;

import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.common.model.Clazz;

import app.core.lib.net.ApiResponse;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The class requests of the course server.
 */
public interface CourseApiService {

    @GET
    LiveData<ApiResponse<Clazz>> getClazzInfo(@Url String url);
}
