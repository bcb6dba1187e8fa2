/*
 * Copies three fields of the page's JSON into extras and opens the group creation screen.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import com.elnoren.mobile.course.grouptask.CreateGroupActivity;

import org.json.JSONObject;

/**
 * Opens the new class screen of the page's course ("courseId", "clazzId", "clazzName").
 */
@JsClientName(name = "CLIENT_CREATE_GROUP")
public class CreateGroupExecutor extends BaseJsClient {
    public CreateGroupExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            JSONObject params = new JSONObject(json);
            Intent intent = new Intent(activity, CreateGroupActivity.class);
            // The extra keys are lower case and differ from the JSON keys, so "courseId" becomes
            // "courseid". Missing keys give empty strings, so the screen opens even without them.
            intent.putExtra("courseid", params.optString("courseId"));
            intent.putExtra("clazzid", params.optString("clazzId"));
            intent.putExtra("clazzname", params.optString("clazzName"));
            activity.startActivity(intent);
        } catch (Exception e) {
            // Only malformed JSON stops the screen from opening, and it is logged.
            e.printStackTrace();
        }
    }
}
