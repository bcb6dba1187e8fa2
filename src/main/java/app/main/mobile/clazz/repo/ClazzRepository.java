/*
 * Fetches a course's teacher class list from the course server and keeps classes in memory by id.
 * The list request is built on ApiClient with its own converter, which turns the reply body into a
 * Result. loadClazz and saveClazz share a map guarded by locking on the map itself.
 */
package app.main.mobile.clazz.repo;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.elnoren.mobile.course.bean.TeacherAssignClazz;
import com.fanzhou.loader.Result;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.List;

import app.common.json.JsonParser;
import app.core.lib.net.ApiResponse;
import app.core.net.remote.service.ResultObservableCall;
import app.main.base.net.ApiClient;
import app.net.ApiUrls;
import android.arch.lifecycle.MutableLiveData;
import com.elnoren.fanya.common.model.Clazz;
import java.util.HashMap;
import java.util.Map;

/**
 * The classes of the user's courses, from the course server.
 */
public class ClazzRepository {
    private static ClazzRepository instance;

    /**
     * The context is not used; the first call makes the one shared instance.
     */
    public static synchronized ClazzRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ClazzRepository();
        }
        return instance;
    }

    /** A page of the classes that the teacher manages in the course; status 1 when loaded. */
    public LiveData<ApiResponse<Result<List<TeacherAssignClazz>>>> getTeacherClazzList(String courseId, int page, int pageSize) {
        // Parses the reply by hand: "result" becomes the status and "msg" the message. "data" is
        // decoded into a list of TeacherAssignClazz only when it is a JSON array; otherwise data
        // stays unset. The raw text is kept either way.
        return ApiClient.builder().converter(body -> {
            Result<List<TeacherAssignClazz>> result = new Result<>();
            String raw = body.string();
            result.setRawData(raw);
            try {
                JSONObject json = new JSONObject(raw);
                result.setStatus(json.optInt("result"));
                result.setMessage(json.optString("msg"));
                if (json.optJSONArray("data") != null) {
                    result.setData(JsonParser.getInstance().<List<TeacherAssignClazz>>fromJson(
                            json.optJSONArray("data").toString(), new TypeToken<List<TeacherAssignClazz>>() {
                            }.getType()));
                }
            } catch (Exception e) {
                // Bad JSON or a failed decode leaves status 0, the same value a refusal from the
                // server gives, with the raw text still set.
                result.setStatus(0);
            }
            return result;
        }).baseUrl(ApiUrls.COURSE).create(ResultObservableCall.class).getTeacherClazzList(courseId, page, pageSize);
    }

    private final Map<String, Clazz> clazzes = new HashMap<>();

    /** The class as kept on this device (null when not kept), through LiveData. */
    public LiveData<Clazz> loadClazz(String clazzId) {
        // The value is set once from the map, so a later saveClazz does not update this LiveData.
        // Because setValue is used, the call must run on the main thread.
        MutableLiveData<Clazz> data = new MutableLiveData<>();
        synchronized (clazzes) {
            data.setValue(clazzes.get(clazzId));
        }
        return data;
    }

    public void saveClazz(Clazz clazz) {
        synchronized (clazzes) {
            // A class with the same id replaces the one kept before.
            clazzes.put(clazz.id, clazz);
        }
    }
}
