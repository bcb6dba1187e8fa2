/*
 * Carries a group chat's id and its new mute state, both set once at construction. muted is true
 * when the chat was muted and false when the mute was lifted.
 */
package shared.main.mobile.chat.event;

/**
 * Posted when the mute of a group chat changed.
 */
public class SilentTalkEvent {
    private final String chatId;
    private final boolean muted;

    public SilentTalkEvent(String chatId, boolean muted) {
        this.chatId = chatId;
        this.muted = muted;
    }

    public String getChatId() {
        return chatId;
    }

    public boolean isMuted() {
        return muted;
    }
}
