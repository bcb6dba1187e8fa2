/*
 * Starts screen projection when a page sends the "openurl" command. With a live projector session,
 * the whole parameter goes straight to startProjection. Without one, the projector settings screen
 * opens with the same parameter under "data". Any other command is ignored.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.projector.classscreenprojector.ProjectorSettingActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.client.mobile.projection.screen.ProjectorManager;

import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "COURSE_START_PROJECTOR")
public class CourseStartProjectorExecutor extends BaseJsClient {
    public static final String OPEN_URL_CMD = "openurl";

    public CourseStartProjectorExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String param) {
        ProjectorManager projectorManager = ProjectorManager.getInstance();
        try {
            JSONObject jsonObject = new JSONObject(param);
            // getString throws when "cmd" is missing, and malformed JSON throws as well. Both
            // cases land in the catch, and nothing else happens.
            String cmd = jsonObject.getString("cmd");
            if (OPEN_URL_CMD.equals(cmd)) {
                if (projectorManager != null && projectorManager.getSession() != null) {
                    projectorManager.startProjection(param);
                } else {
                    // This getString also throws on a missing "url", so the length check only
                    // filters an empty value such as "url":"".
                    String url = jsonObject.getString("url");
                    if (url != null && url.length() > 0) {
                        Intent intent = new Intent(activity, ProjectorSettingActivity.class);
                        intent.putExtra("data", param);
                        activity.startActivity(intent);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
