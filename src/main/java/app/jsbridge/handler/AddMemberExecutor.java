/*
 * Opens the add-student screen when the page asks for it, and tells the page to refresh when that
 * screen comes back OK. handle parses the JSON and starts the screen only for showType 1 with a
 * data object and a non-empty courseId, passing the fields in a Bundle under "args". The screen is
 * started from the viewer fragment with ADD_MEMBER_REQUEST_CODE, and onActivityResult matches that
 * code before posting the refresh command to the web client.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.AddStudentActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.common.util.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加学生
 */
@JsClientName(name = "CLIENT_ADD_MEMBER")
public class AddMemberExecutor extends BaseJsClient {

    /**
     * 0xFFE8 (65512) fits in the low 16 bits that a fragment's request code is limited to.
     */
    public final static int ADD_MEMBER_REQUEST_CODE = 0xFFE8;

    public Activity ownerActivity;
    public WebClient ownerClient;

    public AddMemberExecutor(Activity activity, WebClient webClient) {
        super(activity,webClient);
        ownerActivity = activity;
        ownerClient = webClient;
    }

    @Override
    public void handle(String json) {
        openAddStudent(json);
    }

    /**
     * 添加学生
     */
    private void openAddStudent(String json) {
        try {
            JSONObject params = new JSONObject(json);
            // A missing showType reads as 0, and any value other than 1 starts nothing.
            int showType = params.optInt("showType", 0);
            if (showType == 0) {

            } else if (showType == 1) {
                JSONObject data = params.optJSONObject("data");
                if (data == null) {
                    return;
                }
                String classId = data.optString("classId");
                String courseId = data.optString("courseId");
                // A missing needVerification reads as false and a missing memberType as 0; classId
                // may be empty, and only courseId is required.
                boolean needVerification = data.optBoolean("needVerification");
                int memberType = data.optInt("memberType");
                if (StringUtils2.isEmpty(courseId)) {
                    return;
                }
                Bundle args = new Bundle();
                args.putString("classId", classId);
                args.putString("courseId", courseId);
                args.putInt("memberType", memberType);
                args.putBoolean("needVerification", needVerification);
                // chooseGroup is set only when verification is on; otherwise the key is absent
                // from the Bundle.
                if (needVerification) {
                    args.putBoolean("chooseGroup", true);
                }
                args.putString("title",ownerActivity.getString(R.string.pcenter_notes_group_new_member));
                Intent intent = new Intent(ownerActivity, AddStudentActivity.class);
                intent.putExtra("args", args);
                getViewerFragment().startActivityForResult(intent, ADD_MEMBER_REQUEST_CODE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, or a result with another code, posts nothing.
        if (requestCode == ADD_MEMBER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ownerClient.postCommand("CLIENT_REFRESH_EVENT");
        }
    }
}
