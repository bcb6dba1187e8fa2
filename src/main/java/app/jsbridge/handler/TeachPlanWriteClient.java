/*
 * Opens the note editor to write a new teaching plan, or to edit an existing one when the page
 * sends a uuid, and returns the editor's result to the page. handle copies the course, class,
 * editor name, title, content and uuid into fields, converts an optional "tools" array, and calls
 * openNoteEditor. With a non-blank uuid, a Note carrying the title, content and id is built,
 * attached to the intent and also stored in NoteCache under "note". A RESULT_OK for
 * REQUEST_CODE_NOTE with a non-blank "data" string is forwarded to the page as
 * CLIENT_WEB_EXTRAINFO.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.fanzhou.ui.WebClient;

import app.common.util.StringUtils2;
import app.main.mobile.cache.NoteCache;
import app.mobile.main.common.AppConstants;
import app.jsbridge.JsClientName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * js 新建教案
 */
@JsClientName(name = "CLIENT_WRITE_TEACH_PLAN")
public class TeachPlanWriteClient extends BaseJsClient {
    /**
     * Request code matched in onActivityResult to recognise the editor's result.
     */
    public static final int REQUEST_CODE_NOTE = 1005;
    /**
     * These fields are set by handle and read by openNoteEditor; each call replaces all of them.
     */
    public String courseId;
    public String classId;
    public String editorName;
    public String title;
    public String uuid;
    public String content;

    public TeachPlanWriteClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public void openNoteEditor(int[] tools) {
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        // These fixed flags set up the editor the same way on every call; none of them depend on
        // the page's JSON.
        intent.putExtra("isPersonGroupDynamic", false);
        intent.putExtra("canChangeFolder", false);
        intent.putExtra("isSaveDraft", false);
        intent.putExtra("isShowSaveDraftPmt", false);
        intent.putExtra("isReadNoteDraft", false);
        intent.putExtra("needReturnData", false);
        intent.putExtra("useNewEditor", true);

        intent.putExtra("courseId", courseId);
        intent.putExtra("classId", classId);
        intent.putExtra("editorName", editorName);
        intent.putExtra(AppConstants.KEY_SOURCE, AppConstants.VALUE_SOURCE);
        intent.putExtra(AppConstants.KEY_FROM, AppConstants.FROM_TEACH_PLAN);
        if (tools != null) {
            intent.putExtra("list_tools", tools);
        }
        // A blank uuid opens an empty editor; otherwise the existing plan is preloaded from the
        // page's values.
        if (!StringUtils2.isBlank(uuid)) {
            Note note = new Note();
            note.setTitle(title);
            // The uuid serves as both the note's cid and the editor data's id.
            note.setCid(uuid);
            EditorData editorData = new EditorData();
            editorData.setId(uuid);
            editorData.setContent(content);
            editorData.setTitle(title);
            note.setEditorData(editorData);
            note.setIsRtf(1);
            intent.putExtra("note", note);
            // The same note is also put into NoteCache under the key "note", alongside the intent
            // extra.
            NoteCache.getInstance().put("note", note);
        }
        getActivity().startActivityForResult(intent, REQUEST_CODE_NOTE);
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
            editorName = jsonObject.optString("editorName");
            title = jsonObject.optString("title");
            content = jsonObject.optString("content");
            uuid = jsonObject.optString("uuid");
            JSONArray toolsArray = jsonObject.optJSONArray("tools");
            // Same conversion as in the open client: [3,7] gives int[]{3,7}; an empty or missing
            // array passes null, so no tools extra is added.
            if (toolsArray != null && toolsArray.length() > 0) {
                int[] tools = new int[toolsArray.length()];
                for (int i = 0; i < toolsArray.length(); i++) {
                    tools[i] = toolsArray.optInt(i);
                }
                openNoteEditor(tools);
            } else {
                openNoteEditor(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code with RESULT_OK is handled, and the "data" string must be
        // non-blank to reach the page.
        if (requestCode == REQUEST_CODE_NOTE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String info = data.getStringExtra("data");
                if (!StringUtils2.isBlank(info)) {
                    triggerJs("CLIENT_WEB_EXTRAINFO", info);
                }
            }
        }
    }
}
