/*
 * Declares Retrofit calls to the course server; relative paths resolve against the base URL of
 * whichever client creates the interface. Most results come back as LiveData of ApiResponse.
 * endFeedback alone returns a Retrofit Call, which sends nothing until the caller executes or
 * enqueues it.
 */
package app.main.mobile.course.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.resource.CourseQrCode;
import com.fanzhou.loader.Result;

import java.util.Map;

import app.core.lib.net.ApiResponse;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;
import retrofit2.Call;

/**
 * The course server's requests for a class's tasks and resources.
 */
public interface CourseApi {

    @FormUrlEncoded
    @POST("gas/task/addresources")
    LiveData<ApiResponse<Result>> addResources(@Field("courseid") String courseId, @Field("clazzid") String clazzId,
                                               @Field("resources") String resources);

    @FormUrlEncoded
    @POST("gas/task/addcloudppt")
    LiveData<ApiResponse<Result>> addCloudPpt(@Field("courseid") String courseId, @Field("clazzid") String clazzId,
                                              @Field("files") String files, @Field("fid") String fid);

    @GET
    LiveData<ApiResponse<CourseQrCode>> getQrCode(@Url String url);

    /**
     * Mixes both kinds. aids and every entry of params travel in the form body, while courseid,
     * clazzid and isgroup go in the query string, with isGroup sent as a plain number.
     */
    @FormUrlEncoded
    @POST("gas/task/send")
    LiveData<ApiResponse<CourseBaseResponse>> sendTasks(@Field("aids") String aids, @Query("courseid") String courseId,
                                                        @Query("clazzid") String clazzId, @Query("isgroup") int isGroup,
                                                        @FieldMap Map<String, String> params);

    /**
     * These return the reply body as a String for the caller to parse.
     */
    @GET("gas/course/info")
    LiveData<ApiResponse<String>> getCourse(@Query("courseid") String courseId);

    @GET("gas/grouptask/course")
    LiveData<ApiResponse<String>> getGroupTaskCourse();

    /**
     * Retrofit leaves a null keyword out of the query, while an empty one is sent as "keyword=".
     */
    @GET("gas/task/list")
    LiveData<ApiResponse<String>> getClassTasks(@Query("courseid") String courseId, @Query("clazzid") String clazzId,
                                                @Query("keyword") String keyword);

    @GET("gas/course/authority")
    LiveData<ApiResponse<String>> getAuthorities(@Query("courseid") String courseId);

    @FormUrlEncoded
    @POST("gas/task/addchapters")
    LiveData<ApiResponse<Result>> addChapters(@Field("courseid") String courseId, @Field("clazzid") String clazzId,
                                              @Field("chaptercourseid") String chapterCourseId, @Field("knowledgeids") String knowledgeIds);

    /** The user's role in the class; data 1 or 3 for a teacher. */
    @GET
    LiveData<ApiResponse<Result>> getClazzRole(@Url String url);

    /** Ends the students' feedback of the class chat. */
    @GET("gas/chat/endFeedback")
    Call<String> endFeedback(@Query("courseid") String courseId, @Query("clazzid") String clazzId,
                             @Query("feedbackId") String feedbackId, @Query("chatid") String chatId);
}
