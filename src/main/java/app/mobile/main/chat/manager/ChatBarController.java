/*
 * Holds the id of the open chat, which is null until setChatId is called.
 */
package app.mobile.main.chat.manager;

/**
 * The bar of the chat that is open.
 */
public class ChatBarController {
    private String chatId;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }
}
