/*
 * An immutable event: its type and message are fixed at construction and read through the getters
 * by whichever subscriber handles it.
 */
package com.elnoren.mobile.webapp;

/**
 * Posted on the event bus: type 1 shows a blocking message over the web screen, type 2 takes it
 * away.
 */
public class ForceOprationMsgEvent {
    private final int eventType;
    private final String message;

    public ForceOprationMsgEvent(int eventType, String message) {
        this.eventType = eventType;
        this.message = message;
    }

    public int getEventType() {
        return eventType;
    }

    public String getMessage() {
        return message;
    }
}
