/*
 * Immutable event carrying one flag: true when the editor's panel shows, false when it hides.
 */
package app.base.mobile.notice.event;

/**
 * Posted when the editor's panel shows or hides, so the host shows or hides its toolbar.
 */
public class ToolbarVisibilityEvent {
    private final boolean visible;

    public ToolbarVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
