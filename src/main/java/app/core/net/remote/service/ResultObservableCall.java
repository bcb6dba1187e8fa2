/*
 * Retrofit description of the course server's class, group, member, assistant and score requests.
 * Most methods return LiveData wrapping ApiResponse, which needs a matching call adapter on the
 * Retrofit instance; the two assistant methods return a plain Call that the caller must execute or
 * enqueue. Paths are relative, so they resolve against the base URL that Retrofit was built with.
 */
package app.core.net.remote.service;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.course.bean.TeacherAssignClazz;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.fanzhou.loader.Result;

import java.util.List;
import java.util.Map;

import app.core.lib.net.ApiResponse;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.Call;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The course server's class requests; each answer arrives as a LiveData of ApiResponse.
 */
public interface ResultObservableCall {

    @GET("gas/clazz/create")
    LiveData<ApiResponse<Result>> createClazz(@Query("courseid") String courseId, @Query("name") String name,
                                              @Query("chat") String chat);

    @GET("gas/clazz/checkname")
    LiveData<ApiResponse<CourseBaseResponse>> checkClazzName(@Query("courseid") String courseId, @Query("name") String name);

    /**
     * type goes as a free string; null leaves it out, as with the other query fields.
     */
    @GET("gas/clazz/update")
    LiveData<ApiResponse<Result>> updateClazzName(@Query("courseid") String courseId, @Query("clazzid") String clazzId,
                                                  @Query("name") String name, @Query("type") String type);

    @FormUrlEncoded
    @POST("gas/course/create")
    LiveData<ApiResponse<Result>> createCourse(@FieldMap Map<String, String> params);

    /**
     * page and pageSize are ints, so they are always in the query, unlike the String parameters
     * that are dropped when null.
     */
    @GET("gas/clazz/list")
    LiveData<ApiResponse<Result<List<TeacherAssignClazz>>>> getTeacherClazzList(@Query("courseid") String courseId,
                                                                               @Query("page") int page,
                                                                               @Query("pageSize") int pageSize);

    @GET("gas/clazz/delete")
    LiveData<ApiResponse<CourseBaseResponse>> deleteClazz(@Query("courseid") String courseId, @Query("clazzid") String clazzId,
                                                          @Query("type") String type);

    /** Saves the order of the course's classes: their ids, comma-joined, first to last. */
    @FormUrlEncoded
    @POST("gas/clazz/sort")
    LiveData<ApiResponse<CourseBaseResponse>> sortClazz(@Field("courseid") String courseId, @Field("clazzids") String clazzIds);

    /** Ends the user's classroom live that was left unfinished. */
    @GET("apis/live/endClassroomLive")
    LiveData<ApiResponse<String>> endClassroomLive(@Query("classroomId") String classroomId);

    /** Whether the user has a voice live that was not ended, with its params. */
    @GET("apis/live/checkLiveStatus")
    LiveData<ApiResponse<String>> checkLiveStatus();

    @GET("gas/clazz/manageinfo")
    LiveData<ApiResponse<Result>> getClassManageInfo(@Query("courseid") String courseId, @Query("clazzid") String clazzId,
                                                     @Query("keyword") String keyword);

    @GET
    LiveData<ApiResponse<Result>> getByUrl(@Url String url);

    @GET("gas/clazzperson/delete")
    LiveData<ApiResponse<CourseBaseResponse>> deleteStudent(@Query("courseid") String courseId, @Query("clazzid") String clazzId,
                                                            @Query("personid") String personId);

    /** Adds the people of uids (comma-joined) to the class as members of memberType; result 1 when done. */
    @GET("gas/clazzperson/add")
    LiveData<ApiResponse<Result>> addStudents(@Query("courseid") String courseId, @Query("clazzid") String clazzId,
                                              @Query("uids") String uids, @Query("membertype") int memberType);

    /**
     * groupId is a long, unlike the String ids of course and class, so it is written into the
     * query as a decimal number.
     */
    @GET("gas/clazzgroup/dismiss")
    LiveData<ApiResponse<CourseBaseResponse>> dismissGroup(@Query("courseid") String courseId, @Query("clazzid") String clazzId,
                                                           @Query("groupid") long groupId);

    /** Makes a group of the class; the answer's "data" is the new group (groupId, groupName). */
    @GET("gas/clazzgroup/create")
    LiveData<ApiResponse<Result>> createGroup(@Query("courseid") String courseId, @Query("clazzid") String clazzId,
                                              @Query("name") String name);

    @GET("gas/clazzgroup/rename")
    LiveData<ApiResponse<Result>> renameGroup(@Query("courseid") String courseId, @Query("clazzid") String clazzId,
                                              @Query("groupid") long groupId, @Query("name") String name);

    /**
     * Unlike the LiveData methods, this returns the body as a raw String, which needs a
     * String-capable converter, and nothing is sent until the Call is executed or enqueued.
     */
    @FormUrlEncoded
    @POST("gas/assistant/add")
    Call<String> addAssistant(@Field("clazzid") String clazzId, @Field("courseid") String courseId, @Field("role") String role,
                              @Field("memberinfo") String memberInfo);

    /**
     * Also a raw Call<String>; a Retrofit Call runs only once, so sending it again needs clone().
     */
    @GET("gas/assistant/cancel")
    Call<String> cancelAssistant(@Query("courseid") String courseId, @Query("uid") String uid);

    /**
     * Every value, the score included, is sent as a string; a null one is left out of the query.
     */
    @GET("score/add")
    LiveData<ApiResponse<CourseBaseResponse>> addScore(@Query("clazzid") String clazzId, @Query("courseid") String courseId,
                                                       @Query("puid") String puid, @Query("uid") String uid,
                                                       @Query("score") String score);
}
