/*
 * Opens an existing teaching plan in the note viewer at the page's request and returns the
 * viewer's result to the page. handle stores the course, class, title and uuid in fields, turns an
 * optional "tools" array into an int array, and calls openNoteViewer, which needs a non-blank
 * uuid. A RESULT_OK for REQUEST_CODE_SHOW_NOTE with a non-blank "data" string is sent to the page
 * as a CLIENT_WEB_EXTRAINFO event.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.fanzhou.ui.WebClient;

import app.common.util.StringUtils2;
import app.mobile.main.common.AppConstants;
import app.jsbridge.JsClientName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * js 打开教案
 */
@JsClientName(name = "CLIENT_OPEN_TEACH_PLAN")
public class TeachPlanOpenClient extends BaseJsClient {
    public static final int REQUEST_CODE_SHOW_NOTE = 0xff08;
    /**
     * These four fields are filled by handle and read by openNoteViewer; each call overwrites
     * them.
     */
    public String courseId;
    public String classId;
    public String title;
    public String uuid;

    public TeachPlanOpenClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public void openNoteViewer(int[] tools) {
        // Without a uuid there is no plan to show, so nothing is started.
        if (StringUtils2.isBlank(uuid)){
            return;
        }
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("classId", classId);
        intent.putExtra("editorName", title);
        intent.putExtra("uuid", uuid);
        // The same uuid is sent under both keys.
        intent.putExtra("teachPlanId", uuid);
        intent.putExtra(AppConstants.KEY_SOURCE, AppConstants.VALUE_SOURCE);
        // A null tools array means the intent carries no "list_tools" extra.
        if (tools != null) {
            intent.putExtra("list_tools", tools);
        }

        getActivity().startActivityForResult(intent, REQUEST_CODE_SHOW_NOTE);
    }

    @Override
    public void handle(String params) {
        if (StringUtils2.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            courseId = jsonObject.optString("courseId");
            classId = jsonObject.optString("classId");
            title = jsonObject.optString("title");
            uuid = jsonObject.optString("uuid");
            JSONArray toolsArray = jsonObject.optJSONArray("tools");
            // Example: "tools":[2,5] gives int[]{2,5}, and non-numeric entries become 0 through
            // optInt; an empty or missing array passes null.
            if (toolsArray != null && toolsArray.length() > 0) {
                int[] tools = new int[toolsArray.length()];
                for (int i = 0; i < toolsArray.length(); i++) {
                    tools[i] = toolsArray.optInt(i);
                }
                openNoteViewer(tools);
            } else {
                openNoteViewer(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code with RESULT_OK is passed on, and only when "data" is not blank.
        if (requestCode == REQUEST_CODE_SHOW_NOTE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String info = data.getStringExtra("data");
                if (!StringUtils2.isBlank(info)) {
                    triggerJs("CLIENT_WEB_EXTRAINFO", info);
                }
            }
        }
    }
}
