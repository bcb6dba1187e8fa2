package app.study.mobile.chat.manager;

/**
 * The chat's title bar menu.
 */
public class ChatMenuManager {
}
