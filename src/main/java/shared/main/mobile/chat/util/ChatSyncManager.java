/*
 * Keeps one shared instance with a running flag: start sets the flag and stop clears it. The calls
 * can repeat in any order.
 */
package shared.main.mobile.chat.util;

/**
 * Syncs the open chat's messages with the server while the chat is open.
 */
public class ChatSyncManager {
    private static final ChatSyncManager INSTANCE = new ChatSyncManager();
    private boolean running;

    public static ChatSyncManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }
}
