/*
 * Fetches a course through an ApiClient service at ApiUrls.COURSE, skips the loading state, and
 * parses the answer text into a Course; copyCourse round-trips a Course through the same parser.
 */
package app.main.classroom.helper;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.fanya.common.model.Course;

import org.json.JSONObject;

import app.common.json.JsonParser;
import app.main.base.net.ApiClient;
import app.main.mobile.course.api.CourseApi;
import app.net.ApiUrls;

/**
 * Loads a course with its classes from the course server.
 */
public class CourseLoader {

    /** Hands the loaded course to observer, or null when it could not be loaded. */
    public static void loadCourse(Context context, String courseId, LifecycleOwner owner, final Observer<Course> observer) {
        ApiClient.forBaseUrl(ApiUrls.COURSE).create(CourseApi.class).getCourse(courseId).observe(owner, response -> {
            // Because loading and null are skipped, the observer gets only the final outcome: the
            // parsed course, or null on any failure.
            if (response == null || response.isLoading()) {
                return;
            }
            observer.onChanged(response.isSuccess() ? parseCourse(response.data) : null);
        });
    }

    /** The course in the "data" of an answer whose "result" is 1, else null. */
    public static Course parseCourse(String answer) {
        try {
            JSONObject json = new JSONObject(answer);
            JSONObject data = json.optJSONObject("data");
            // Both conditions must hold, e.g. {"result":0,"data":{}} and {"result":1} each give
            // null.
            if (json.optInt("result") != 1 || data == null) {
                return null;
            }
            return JsonParser.getInstance().fromJson(data.toString(), Course.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** A copy of the course, with copies of its classes. */
    public static Course copyCourse(Course course) {
        // Writing the course out and reading it back gives a new object graph, so changes to the
        // copy's classes leave the original alone.
        return JsonParser.getInstance().fromJson(JsonParser.getInstance().toJson(course), Course.class);
    }
}
