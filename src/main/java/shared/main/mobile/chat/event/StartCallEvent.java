/*
 * Carries only the Context of the chat screen that should start the call, set once at
 * construction.
 */
package shared.main.mobile.chat.event;

import android.content.Context;

/**
 * Posted to start a call from the chat screen that is the target.
 */
public class StartCallEvent {
    private final Context target;

    public StartCallEvent(Context target) {
        this.target = target;
    }

    public Context getTarget() {
        return target;
    }
}
