/*
 * Holds the screen's context for opening chats. release clears it so the screen can be freed, and
 * getContext returns null after that.
 */
package app.core.contacts.sync.manager;

import android.content.Context;

/**
 * Opens a chat with a member from the member list; released with its screen.
 */
public class ChatListener {
    private Context context;

    public ChatListener(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void release() {
        context = null;
    }
}
