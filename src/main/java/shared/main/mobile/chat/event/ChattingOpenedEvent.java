/*
 * Carries the activity of the chat screen that just opened, set once at construction, so receivers
 * can tell it apart from other chat screens.
 */
package shared.main.mobile.chat.event;

import android.app.Activity;

/**
 * Posted when a chat screen opens; the other chat screens close.
 */
public class ChattingOpenedEvent {
    private final Activity activity;

    public ChattingOpenedEvent(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
