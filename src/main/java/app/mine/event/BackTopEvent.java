/*
 * Immutable, so one instance can reach any number of subscribers unchanged.
 */
package app.mine.event;

/**
 * Posted on the EventBus to scroll a tab back to its top; type names the tab (2: me).
 */
public class BackTopEvent {
    private final int type;

    public BackTopEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
