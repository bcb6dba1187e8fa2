/*
 * Event holding the Activity of a rich-text page and the params it sent for the edit menu. Both
 * fields are final public values fixed at construction.
 */
package core.editor;

import android.app.Activity;

/**
 * Posted when the user long-presses in a rich-text page: the page's screen and the edit menu
 * params it sent, for the rich-text editor that is subscribed.
 */
public class RichEditEvent {
    public final Activity activity;
    public final String params;

    public RichEditEvent(Activity activity, String params) {
        this.activity = activity;
        this.params = params;
    }
}
