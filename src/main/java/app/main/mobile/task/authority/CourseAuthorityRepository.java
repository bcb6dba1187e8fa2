/*
 * Process-wide repository that asks the course API for a course's authorities and hands the parsed
 * list on through a new MutableLiveData per call. The API's LiveData is observed with the caller's
 * lifecycle owner, so the observation ends with that owner. Loading states are skipped, and a
 * failed request leaves the returned LiveData without a value.
 */
package app.main.mobile.task.authority;

import android.app.Application;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.mobile.fanya.CourseAuthority;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;
import app.main.base.net.ApiClient;
import app.main.mobile.course.api.CourseApi;
import app.main.mobile.course.callback.RefreshCallback;
import app.net.ApiUrls;

/**
 * Loads what the user may do in a course.
 */
public class CourseAuthorityRepository {
    private static CourseAuthorityRepository instance;

    public static synchronized CourseAuthorityRepository getInstance(Application application) {
        if (instance == null) {
            instance = new CourseAuthorityRepository();
        }
        return instance;
    }

    /**
     * The course's authorities once loaded; an empty list when the answer holds none. A failed
     * request hands on nothing.
     */
    public LiveData<List<CourseAuthority>> loadAuthorities(String courseId, LifecycleOwner owner, RefreshCallback callback) {
        // A fresh holder per call, so screens loading different courses never share a value.
        final MutableLiveData<List<CourseAuthority>> authorities = new MutableLiveData<>();
        ApiClient.forBaseUrl(ApiUrls.COURSE).create(CourseApi.class).getAuthorities(courseId).observe(owner, response -> {
            if (response == null || response.isLoading()) {
                return;
            }
            if (response.isSuccess()) {
                // setValue must run on the main thread; LiveData delivers to observers there, so
                // this call is in place.
                authorities.setValue(parse(response.data));
            }
        });
        return authorities;
    }

    private static List<CourseAuthority> parse(String answer) {
        try {
            JSONObject json = new JSONObject(answer);
            // Unlike ClassTaskLoader.parseTasks, "result" is not checked: any answer with a data
            // array is parsed, and one without it, or bad JSON, gives an empty list.
            if (json.optJSONArray("data") != null) {
                return JsonParser.getInstance().fromJson(json.optJSONArray("data").toString(),
                        new TypeToken<List<CourseAuthority>>() {
                        }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
