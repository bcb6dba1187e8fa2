/*
 * A mutable holder; the ids start as "" and muted starts as false, so the getters give non-null
 * ids unless a setter was handed null.
 */
package app.core.main.chat.model;

/**
 * A chat session: its id, the request it was opened by, and whether it is muted.
 */
public class ChatSession {
    private String sessionId = "";
    private String requestId = "";
    private boolean muted;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
