/*
 * Keeps the Activity and builds the note chooser's Bundle. Its "from" key holds the runtime class
 * name, so a subclass reports its own name.
 */
package app.main.mobile.attachment;

import android.app.Activity;
import android.os.Bundle;

/**
 * Settings of the attachment pickers of a screen.
 */
public class AttachmentHelper {
    private final Activity activity;

    public AttachmentHelper(Activity activity) {
        this.activity = activity;
    }

    /** What the note chooser is opened with: the screen it picks for. */
    public Bundle getNoteConfig() {
        Bundle config = new Bundle();
        config.putString("from", activity.getClass().getName());
        return config;
    }
}
