/*
 * One shared notifier that passes an unread count to every registered chat listener, in the order
 * the listeners were added.
 */
package shared.main.mobile.chat.manager;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.study.mobile.chat.manager.ChatEvents;

/**
 * Tells the chat screens how many unread messages there are.
 */
public class UnreadNotifier {
    private static final UnreadNotifier INSTANCE = new UnreadNotifier();
    /**
     * A copy-on-write list lets a listener remove itself while notifyUnread is looping, without
     * breaking the loop.
     */
    private final List<ChatEvents.Listener> listeners = new CopyOnWriteArrayList<>();

    public static UnreadNotifier getInstance(Context context) {
        return INSTANCE;
    }

    public void setListener(ChatEvents.Listener listener) {
        // This adds rather than replaces, so a listener added twice is told twice.
        listeners.add(listener);
    }

    public void removeListener(ChatEvents.Listener listener) {
        listeners.remove(listener);
    }

    public void notifyUnread(int count) {
        for (ChatEvents.Listener listener : listeners) {
            listener.onMessageCountChanged(count);
        }
    }
}
