/*
 * Carries a single flag that is set in the constructor and read through isActive.
 */
package app.event;

/**
 * Posted when a screen's voice panel opens (true) or closes (false), so voice playback and
 * calls can keep out of its way.
 */
public class ChatStateEvent {
    private final boolean active;

    public ChatStateEvent(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
