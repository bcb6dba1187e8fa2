package app.study.mobile.chat.ui;

/**
 * The chat screen's panel of views.
 */
public class ChatPanel {

    /** Folds the panel away. */
    public void collapse() {
    }
}
