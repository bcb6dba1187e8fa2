/*
 * Passes the tool panel's button clicks and its open or close state to one listener that the
 * editor's screen sets. Buttons are wired once in bindViews. Later panel changes go through
 * setPanelVisible, which also tells the listener to hide the keyboard when a panel opens.
 */
package app.notice.detail;

import android.view.View;

/**
 * The tool panels under a rich-text editor: tells its listener what the panels ask for and when a
 * panel opens or closes.
 */
public class EditorPanelController {
    /**
     * Null until setListener is called; setPanelVisible does nothing without it, but the click
     * handlers call it directly.
     */
    private EditorPanelListener listener;

    /** What the panels ask of the editor's screen. */
    public interface EditorPanelListener {
        void onMoreClick();

        void onSelectClick();

        void onInsertHtml(String id);

        void onPanelVisibilityChanged(boolean visible);

        void onKeyboardStateChanged(boolean shown);
    }

    public void setListener(EditorPanelListener listener) {
        this.listener = listener;
    }

    /** The panel's buttons: "select" asks for a picture, "more" for the list of attachments. */
    public void bindViews(View select, View more) {
        // The listener is read when the button is clicked, not when the handler is bound, so
        // setting it after bindViews still works.
        select.setOnClickListener(v -> listener.onSelectClick());
        more.setOnClickListener(v -> listener.onMoreClick());
    }

    /** Opens or closes the panel; the keyboard goes when a panel opens. */
    public void setPanelVisible(boolean visible) {
        if (listener == null) {
            return;
        }
        listener.onPanelVisibilityChanged(visible);
        // The panel state is reported first and the keyboard hidden after it; closing a panel does
        // not touch the keyboard.
        if (visible) {
            listener.onKeyboardStateChanged(false);
        }
    }
}
