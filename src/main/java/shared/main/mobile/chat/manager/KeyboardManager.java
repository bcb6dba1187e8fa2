/*
 * A single shared instance that turns keyboard show and hide reports into one onKeyboardShow call
 * per opening.
 */
package shared.main.mobile.chat.manager;

import app.study.mobile.chat.manager.ChatEvents;

/**
 * Tells the chat screen when the soft keyboard shows.
 */
public class KeyboardManager {
    private static final KeyboardManager INSTANCE = new KeyboardManager();
    private ChatEvents.Listener listener;
    private boolean shown;

    public static KeyboardManager getInstance() {
        return INSTANCE;
    }

    public void setListener(ChatEvents.Listener listener) {
        this.listener = listener;
    }

    /** The keyboard showed (true) or hid. */
    public void onKeyboardChanged(boolean shown) {
        // Only a change from hidden to shown calls the listener, so two true reports in a row call
        // it once. The state is kept even with no listener, and reset makes the next true report
        // count as a new opening.
        if (shown && !this.shown && listener != null) {
            listener.onKeyboardShow();
        }
        this.shown = shown;
    }

    public void reset() {
        shown = false;
    }
}
