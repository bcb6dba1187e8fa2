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

/**
 * The classes of the user's courses, from the course server.
 */
public class ClazzRepository {
    private static ClazzRepository instance;

    public static synchronized ClazzRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ClazzRepository();
        }
        return instance;
    }

    /** A page of the classes that the teacher manages in the course; status 1 when loaded. */
    public LiveData<ApiResponse<Result<List<TeacherAssignClazz>>>> getTeacherClazzList(String courseId, int page, int pageSize) {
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
                result.setStatus(0);
            }
            return result;
        }).baseUrl(ApiUrls.COURSE).create(ResultObservableCall.class).getTeacherClazzList(courseId, page, pageSize);
    }
}
