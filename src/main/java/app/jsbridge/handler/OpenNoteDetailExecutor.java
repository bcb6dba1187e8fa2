/*
 * Reads a note id from the page and starts the note screen with it under the noteId extra. The
 * page gets no answer.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.fanzhou.ui.WebClient;

import app.common.util.StringUtils2;
import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a note's details ({"noteId": ...}); without an id nothing opens.
 */
@JsClientName(name = "CLIENT_OPEN_NOTE_DETAIL")
public class OpenNoteDetailExecutor extends BaseJsClient {
    public OpenNoteDetailExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            String noteId = new JSONObject(json).optString("noteId");
            // isBlank rejects empty and whitespace-only ids, including a missing key, which
            // optString turns into an empty string.
            if (!StringUtils2.isBlank(noteId)) {
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("noteId", noteId);
                startActivity2(intent);
            }
        } catch (JSONException e) {
            // Invalid JSON is only logged and nothing opens.
            e.printStackTrace();
        }
    }
}
