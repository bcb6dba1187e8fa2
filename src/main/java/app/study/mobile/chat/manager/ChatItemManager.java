package app.study.mobile.chat.manager;

/**
 * The entries of the chat's attachment panel.
 */
public class ChatItemManager {
}
