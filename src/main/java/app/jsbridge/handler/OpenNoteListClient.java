package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.note.detail.NoteListFragment;

/**
 * 笔记列表
 */
@JsClientName(name = "CLIENT_OPEN_MY_NOTE_LIST")
public class OpenNoteListClient extends BaseJsClient {

    public OpenNoteListClient(Activity activity, WebClient client) {
        super(activity, client);
    }
    private void openNoteList(String param) {
        Intent intent = new Intent(activity, NoteListFragment.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivity2(intent);
    }

    @Override
    public void handle(String message) {
        openNoteList(message);
    }
}
