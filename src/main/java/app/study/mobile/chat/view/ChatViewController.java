package app.study.mobile.chat.view;

/**
 * Controls the chat screen's views.
 */
public class ChatViewController {
}
