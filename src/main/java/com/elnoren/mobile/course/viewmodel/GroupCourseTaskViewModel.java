/*
 * Turns API LiveData into the forms the screen uses. loadCourse parses the raw course answer and
 * publishes a Result through courseResult. addChapterTasks joins the chosen chapter ids and
 * returns the call's LiveData, with a converter that wraps the raw body as a Result parsed as a
 * ClassTask.
 */
package com.elnoren.mobile.course.viewmodel;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.fanya.ClassTask;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import java.util.List;

import app.core.lib.net.ApiResponse;
import app.main.base.net.ApiClient;
import app.main.classroom.helper.CourseLoader;
import app.main.mobile.course.api.CourseApi;
import app.main.mobile.course.callback.RefreshCallback;
import app.net.ApiUrls;

/**
 * The course of the group task screen: loads the user's group task course and adds chapters to
 * a class as tasks.
 */
public class GroupCourseTaskViewModel extends ViewModel {
    /**
     * Status 0 means a failed call or a course that did not parse, 1 a parsed course; every load
     * publishes a new value.
     */
    private final MutableLiveData<Result<Course>> courseResult = new MutableLiveData<>();
    private Course course;

    public void setCourse(Course course) {
        this.course = course;
    }

    public LiveData<Result<Course>> getCourseResult() {
        return courseResult;
    }

    /** Loads the user's group task course into getCourseResult(); status 1 when it was found. */
    public void loadCourse(LifecycleOwner owner, RefreshCallback callback) {
        ApiClient.forBaseUrl(ApiUrls.COURSE).create(CourseApi.class).getGroupTaskCourse().observe(owner, response -> {
            // A null or failed response publishes a Result with status 0 and neither data nor raw
            // text.
            if (response == null || !response.isSuccess()) {
                Result<Course> failed = new Result<>();
                failed.setStatus(0);
                courseResult.setValue(failed);
                return;
            }
            Result<Course> result = new Result<>();
            // The raw text is kept even when parsing fails, so observers can still read it.
            result.setRawData(response.data);
            Course loaded = CourseLoader.parseCourse(response.data);
            // A course that does not parse gives status 0 with null data.
            result.setStatus(loaded == null ? 0 : 1);
            result.setData(loaded);
            courseResult.setValue(result);
        });
    }

    /** Adds the chapters of courseSelected to the class as tasks; the answer holds the new task. */
    public LiveData<ApiResponse<Result>> addChapterTasks(String courseId, String clazzId, Course courseSelected,
                                                         List<Knowledge> knowledgeList) {
        // Chapters with ids 11 and 12 give "11,12"; an empty list gives an empty string.
        StringBuilder ids = new StringBuilder();
        for (Knowledge knowledge : knowledgeList) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(knowledge.id);
        }
        // The converter reads the whole body as text and lets DataParser fill the Result as a
        // ClassTask, so callers get a Result rather than JSON. courseSelected must not be null,
        // because its id is sent as the chosen course.
        return ApiClient.builder().converter(body -> {
            Result result = new Result();
            result.setRawData(body.string());
            DataParser.parseObject(null, result, ClassTask.class);
            return result;
        }).baseUrl(ApiUrls.COURSE).create(CourseApi.class)
                .addChapters(courseId, clazzId, courseSelected.id, ids.toString());
    }
}
