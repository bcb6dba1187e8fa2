/*
 * Holds one call, deleteClazz, which builds a course-server client and returns the delete
 * request's LiveData for the caller to observe.
 */
package com.elnoren.mobile.fanya.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;

import app.core.lib.net.ApiResponse;
import app.core.net.remote.service.ResultObservableCall;
import app.main.base.net.ApiClient;
import app.main.mobile.common.callback.ClazzOperationCallback;
import app.net.ApiUrls;

/**
 * The class list of a course: deletes a class.
 */
public class CourseClazzListModel extends ViewModel {

    public LiveData<ApiResponse<CourseBaseResponse>> deleteClazz(String courseId, String clazzId, String type, Context context,
                                                                 ClazzOperationCallback callback) {
        // The request is built from courseId, clazzId and type, and the caller observes the
        // returned LiveData to get the CourseBaseResponse.
        return ApiClient.forBaseUrl(ApiUrls.COURSE).create(ResultObservableCall.class).deleteClazz(courseId, clazzId, type);
    }
}
