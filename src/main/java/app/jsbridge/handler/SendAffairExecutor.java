/*
 * Parses the page's JSON into EditorData and opens the notice editor with it; the page gets no
 * answer.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.fanzhou.ui.WebClient;

import app.common.json.JsonParser;
import app.jsbridge.JsClientName;

/**
 * Opens the notice editor to send an affair: the page's title goes into the notice's title and the
 * page's JSON (its title and content) becomes the editor's data.
 */
@JsClientName(name = "CLIENT_SEND_AFFAIR")
public class SendAffairExecutor extends BaseJsClient {

    public SendAffairExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        Intent intent = new Intent(activity, CreateNoticeEditorActivity.class);
        EditorData affair = JsonParser.getInstance().fromJson(json, EditorData.class);
        // The title is passed twice: alone as "notice_title", and again inside the whole
        // EditorData under "editorData".
        intent.putExtra("notice_title", affair.getTitle()).putExtra("editorData", affair);
        // The editor is started without a request code, so nothing comes back from it to this
        // handler.
        activity.startActivity(intent);
    }
}
