/*
 * Follows the same flow as the completion progress handler: it parses the JSON and passes its
 * "title" and "url" to WebLauncher with the bridge's activity.
 */
package app.jsbridge.handler;

import android.app.Activity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import app.core.mobile.study.browser.WebLauncher;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens, for the teacher, the work or exam page that the page names ("title", "url").
 */
@JsClientName(name = "CLIENT_TEACHER_OPEN_WORKOREXAM")
public class TeacherOpenWorkOrExamExecutor extends BaseJsClient {

    public TeacherOpenWorkOrExamExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            JSONObject params = new JSONObject(json);
            WebLauncher.open(activity, params.optString("title"), params.optString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
