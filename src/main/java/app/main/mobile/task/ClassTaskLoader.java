/*
 * Requests a class's tasks through the course API's LiveData, waits for the first finished
 * response, then parses the JSON answer and hands the list to a callback. Loading states are
 * skipped, and the observer removes itself after the first final answer, so the callback runs once
 * per load. A failed request, a result other than 1 and unparsable JSON all end in an empty list,
 * never null.
 */
package app.main.mobile.task;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elnoren.mobile.fanya.ClassTask;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;
import app.core.lib.net.ApiResponse;
import app.main.base.net.ApiClient;
import app.main.mobile.course.api.CourseApi;
import app.net.ApiUrls;

/**
 * Loads the tasks of a class from the course server.
 */
public class ClassTaskLoader {

    public interface Callback {
        void onLoaded(List<ClassTask> classTasks);
    }

    /** Hands the class's tasks (filtered by keyword) to callback; an empty list when none could be loaded. */
    public static void load(Context context, String courseId, String clazzId, String keyword, final Callback callback) {
        final LiveData<ApiResponse<String>> answer = ApiClient.forBaseUrl(ApiUrls.COURSE).create(CourseApi.class)
                .getClassTasks(courseId, clazzId, keyword);
        // observeForever has no lifecycle to end it, so the observer must remove itself or stay
        // attached to answer.
        answer.observeForever(new Observer<ApiResponse<String>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<String> response) {
                if (response == null || response.isLoading()) {
                    return;
                }
                // Removed before calling back, so a later change of answer can't deliver a second
                // time.
                answer.removeObserver(this);
                callback.onLoaded(response.isSuccess() ? parseTasks(response.data) : new ArrayList<ClassTask>());
            }
        });
    }

    /** The tasks in the "data" array of an answer whose "result" is 1. */
    public static List<ClassTask> parseTasks(String answer) {
        try {
            JSONObject json = new JSONObject(answer);
            // Both checks must pass: {"result":1} without a data array, or result 0 with data,
            // each give an empty list.
            if (json.optInt("result") == 1 && json.optJSONArray("data") != null) {
                return JsonParser.getInstance().fromJson(json.optJSONArray("data").toString(),
                        new TypeToken<List<ClassTask>>() {
                        }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
