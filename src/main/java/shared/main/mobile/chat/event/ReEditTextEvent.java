/*
 * Carries the recalled message's text and the Context of the chat screen the text is meant for.
 * Both are set once at construction, and the target tells receivers which screen should act.
 */
package shared.main.mobile.chat.event;

import android.content.Context;

/**
 * Posted to put the text of a recalled message back into a chat's input.
 */
public class ReEditTextEvent {
    private final Context target;
    private final String text;

    public ReEditTextEvent(Context target, String text) {
        this.target = target;
        this.text = text;
    }

    public Context getTarget() {
        return target;
    }

    public String getText() {
        return text;
    }
}
