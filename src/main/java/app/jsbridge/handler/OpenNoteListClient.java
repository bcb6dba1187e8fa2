/*
 * Opens the note list fragment through ActivityLauncher each time the page calls this client.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.os.Bundle;

import com.fanzhou.ui.WebClient;

import app.common.app.ActivityLauncher;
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
        Bundle bundle = new Bundle();
        // The bundle is sent empty, so nothing from the page's message reaches the list.
        ActivityLauncher.launch(activity, NoteListFragment.class, bundle);
    }

    @Override
    public void handle(String message) {
        openNoteList(message);
    }
}
