/*
 * Starts the note list for a result with the signed-in user's name and puid, then passes the
 * screen's answer string on to the page.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import com.selnevio.recordereditor.activity.NoteListActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

/**
 * Lets the user pick one of their notes and answers the page with it.
 */
@JsClientName(name = "CLIENT_SELECT_NOTE")
public class SelectNoteExecutor extends BaseJsClient {

    public SelectNoteExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        Intent intent = new Intent(activity, NoteListActivity.class);
        intent.putExtra("userName", AccountManager.getInstance().getAccount().getName());
        intent.putExtra("userId", AccountManager.getInstance().getAccount().getPuid());
        // The request code comes from this client's name through the base class. The page's JSON
        // is not sent to the screen.
        startForResultNoFragment(intent, getRequestCode(getClientName()));
    }

    /**
     * requestCode is not checked, so any result delivered to this client is treated as the note
     * pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // What the screen picked comes back as the "data" extra; a cancel answers nothing.
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("data") != null) {
            triggerEvent(data.getStringExtra("data"));
        }
    }
}
