package app.study.mobile.chat.manager;

/**
 * The chat screen's state (shown, in the foreground).
 */
public class ChatStateManager {
}
