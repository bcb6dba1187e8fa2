/*
 * Reads courseId, classId and personId from the page's JSON and opens the class task screen with
 * them. handle does nothing but forward to openTaskList.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.common.util.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_OPEN_TEACHER_TASK_LIST")
public class OpenTeacherTaskList extends BaseJsClient {

    public OpenTeacherTaskList(Activity activity, WebClient client) {
        super(activity, client);
    }

    private void openTaskList(String result) {
        // Empty input does nothing. Invalid JSON is caught below and only printed.
        if (StringUtils2.isEmpty(result))
            return;
        try {
            JSONObject resultObj = new JSONObject(result);
            String courseId = resultObj.optString("courseId");
            String classId = resultObj.optString("classId");
            String personId = resultObj.optString("personId");
            // Both course and class ids are required, but personId may be empty and is passed on
            // as is. Example: {"courseId":"7","classId":"9"} opens the screen with an empty
            // personId.
            if(!StringUtils2.isEmpty(courseId)&&!StringUtils2.isEmpty(classId)){
                ClassTaskActivity.start(activity,personId,courseId,classId,2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handle(String result) {
        openTaskList(result);
    }
}
