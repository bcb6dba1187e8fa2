/*
 * Singleton that opens a chat page in WebAppViewerActivity, passing a WebViewerParams with the URL
 * and toolbar type 2 under the "webViewerParams" extra.
 */
package app.main.classroom.helper;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Opens the chat of a class.
 */
public class ChatLauncher {
    private static final ChatLauncher INSTANCE = new ChatLauncher();

    public static ChatLauncher getInstance() {
        return INSTANCE;
    }

    /** Opens the class chat page at url; chatId and type name the chat. */
    public void openChat(Context context, String chatId, int type, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setToolbarType(2);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        // No FLAG_ACTIVITY_NEW_TASK is set, so context should be an Activity; Android may refuse
        // to start an activity from other contexts.
        context.startActivity(intent);
    }
}
