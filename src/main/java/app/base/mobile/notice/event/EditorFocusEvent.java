/*
 * Immutable event carrying one flag: true when the notice editor gained the focus, false when it
 * lost it.
 */
package app.base.mobile.notice.event;

/**
 * Posted when the notice editor gains or loses the focus.
 */
public class EditorFocusEvent {
    private final boolean focused;

    public EditorFocusEvent(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }
}
