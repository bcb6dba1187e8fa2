/*
 * Requests the courses related to a chat from the course server, through a Retrofit interface
 * declared inside the class.
 */
package app.main.mobile.course.data;

import android.app.Application;
import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.course.bean.CourseData;
import com.fanzhou.loader.Result;

import java.util.List;

import app.core.lib.net.ApiResponse;
import app.main.base.net.ApiClient;
import app.net.ApiUrls;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The courses linked to a class chat, from the course server.
 */
public class CourseDataRepository {
    private static CourseDataRepository instance;

    /**
     * The application is not used; the first call makes the one shared instance.
     */
    public static synchronized CourseDataRepository get(Application application) {
        if (instance == null) {
            instance = new CourseDataRepository();
        }
        return instance;
    }

    public LiveData<ApiResponse<Result<List<CourseData>>>> loadRelatedCourses(String chatId) {
        // Builds a new client and service on every call and sends chatId as a query parameter; the
        // LiveData comes from the client's call adapter.
        return ApiClient.forBaseUrl(ApiUrls.COURSE).create(Api.class).relatedCourses(chatId);
    }

    /** The requests of the repository. */
    interface Api {
        @GET("chat/relatedCourses")
        LiveData<ApiResponse<Result<List<CourseData>>>> relatedCourses(@Query("chatId") String chatId);
    }
}
