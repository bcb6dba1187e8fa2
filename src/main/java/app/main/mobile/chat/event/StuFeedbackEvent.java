/*
 * Immutable event that carries the chat id, the feedback id and the status, all fixed in the
 * constructor and read through getters. A status of 1 means switched on, and any other value means
 * off.
 */
package app.main.mobile.chat.event;

/**
 * Posted when the students' feedback of a class chat was switched on (status 1) or off.
 */
public class StuFeedbackEvent {
    private final String chatId;
    private final String feedbackId;
    private final int status;

    public StuFeedbackEvent(String chatId, String feedbackId, int status) {
        this.chatId = chatId;
        this.feedbackId = feedbackId;
        this.status = status;
    }

    public String getChatId() {
        return chatId;
    }

    public String getFeedbackId() {
        return feedbackId;
    }

    public int getStatus() {
        return status;
    }
}
