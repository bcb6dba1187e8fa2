/*
 * Posts lesson plans (add and update) and the export of a note to the cloud disk, using two
 * Retrofit interfaces on the note base URL. Each public method creates the service, calls it once,
 * and observes the LiveData with the activity as LifecycleOwner. The observer therefore gets the
 * answer only while that activity lives, and the activity must implement LifecycleOwner or the
 * cast throws. All values are sent unchanged as form fields.
 */
package app.note.api;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.fanzhou.to.TData;

import app.core.lib.net.ApiResponse;
import app.main.base.net.ApiClient;
import app.net.ApiUrls;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Sends lesson plans to the server; each answer reaches the observer while the activity lives.
 */
public class NoteSubmitService {

    /** The lesson plan requests. */
    interface LessonPlanApi {
        /**
         * Every argument becomes a form field of the POST body; the answer's data is a string.
         */
        @FormUrlEncoded
        @POST("lessonplan/add")
        android.arch.lifecycle.LiveData<ApiResponse<TData<String>>> add(@Field("courseId") String courseId, @Field("folderId") String folderId,
                                                                         @Field("title") String title, @Field("content") String content,
                                                                         @Field("shareType") int shareType);

        /**
         * Updates only the title and content of the plan with the given id.
         */
        @FormUrlEncoded
        @POST("lessonplan/update")
        android.arch.lifecycle.LiveData<ApiResponse<TData<String>>> update(@Field("id") String teachPlanId, @Field("title") String title,
                                                                            @Field("content") String content);
    }

    /** The export of a note as a file of the cloud disk. */
    interface ExportApi {
        @FormUrlEncoded
        @POST("note/exportCloudDisk")
        android.arch.lifecycle.LiveData<ApiResponse<TData<CloudDiskFile1>>> export(@Field("cid") String cid,
                @Field("type") String type, @Field("save") String save);
    }

    /**
     * Builds the lesson plan interface only; the export builds its own service.
     */
    private static LessonPlanApi api() {
        return ApiClient.forBaseUrl(ApiUrls.NOTE).create(LessonPlanApi.class);
    }

    public static void addLessonPlan(Activity activity, String courseId, String folderId, String title, String content,
                                     int shareType, Observer<ApiResponse<TData<String>>> observer) {
        // shareType is sent as given; its values are chosen by the caller.
        api().add(courseId, folderId, title, content, shareType).observe((LifecycleOwner) activity, observer);
    }

    public static void updateLessonPlan(Activity activity, String teachPlanId, String title, String content,
                                        Observer<ApiResponse<TData<String>>> observer) {
        api().update(teachPlanId, title, content).observe((LifecycleOwner) activity, observer);
    }

    /** Exports the note as a file of the type (word); the answer names the file on the cloud disk. */
    public static void exportCloudDiskFile(Activity activity, String cid, String type, String save,
                                           Observer<ApiResponse<TData<CloudDiskFile1>>> observer) {
        // type and save go out as plain strings; the answer carries the CloudDiskFile1 of the
        // exported file.
        ApiClient.forBaseUrl(ApiUrls.NOTE).create(ExportApi.class).export(cid, type, save)
                .observe((LifecycleOwner) activity, observer);
    }
}
