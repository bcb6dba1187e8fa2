/*
 * Tells a page whether drafts exist for a category. The "cateID" from the JSON parameter is looked
 * up through the note DAO set in the constructor. The answer goes back through triggerEvent as
 * {"has_draft":1} or {"has_draft":0}.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.note.db.NoteDao;
import app.jsbridge.JsClientName;
import app.common.util.StringUtils2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_NOTE_CHECK_DRAFT")
public class NoteCheckDraftExecutor extends BaseJsClient {
    /**
     * Set once in the constructor from the activity, so every call on this executor reuses the
     * same DAO.
     */
    public NoteDao draftManager;   //草稿管理

    public NoteCheckDraftExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
        draftManager = NoteDao.getInstance(activity);
    }

    @Override
    public void handle(String param) {
        if (StringUtils2.isBlank(param)) return;
        try {
            JSONObject jsonObject = new JSONObject(param);
            String cateid = jsonObject.optString("cateID");
            String chapterID = jsonObject.optString("chapterID");
            if (StringUtils2.isEmpty(cateid)) return;
            // The query passes the fixed first argument 5 together with cateid. A null or empty
            // result is reported as 0, and an empty cateid returns above without replying.
            List<?> draftList = draftManager.queryDrafts(5, cateid);
            int hasDraft = draftList != null && !draftList.isEmpty() ? 1 : 0;
            String callback = "{\"has_draft\":" + hasDraft + "}";
            triggerEvent(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
