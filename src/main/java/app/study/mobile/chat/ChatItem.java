package app.study.mobile.chat;

/**
 * An entry of the chat's attachment panel.
 */
public class ChatItem {
}
