/*
 * Opens the note list screen when the web page asks, passing the signed-in account's name and puid
 * as intent extras; the payload itself is never read.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.study.account.AccountManager;
import com.selnevio.recordereditor.activity.NoteListActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

@JsClientName(name = "CLIENT_OPEN_HYNOTE")
public class HyNoteClient extends BaseJsClient {
    public HyNoteClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        // Guest sessions get no response at all, so the note list opens only for a non-guest
        // account whose name and puid go into the intent.
        if (!AccountManager.getInstance().isGuest()) {
            openNoteList();
        }
    }

    /**
     * 打开笔记列表
     */
    private void openNoteList() {
        Intent intent = new Intent(getActivity(), NoteListActivity.class);
        intent.putExtra("userName", AccountManager.getInstance().getAccount().getName());
        intent.putExtra("userId", AccountManager.getInstance().getAccount().getPuid());
        getActivity().startActivity(intent);
    }
}
