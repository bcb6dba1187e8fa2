/*
 * Immutable event: the state is fixed in the constructor and read through getState.
 */
package app.main.mobile.chat.event;

/**
 * Posted when the screen cast of a class changed: 2 ended.
 */
public class CastStateEvent {
    private final int state;

    public CastStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
