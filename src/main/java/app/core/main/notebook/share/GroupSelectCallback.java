package app.core.main.notebook.share;

import android.app.Activity;

import app.study.mobile.group.select.GroupSelectHelper;

/**
 * Hands the groups chosen in the group chooser to the screen that asked.
 */
public class GroupSelectCallback {
    private static final GroupSelectCallback INSTANCE = new GroupSelectCallback();
    private GroupSelectHelper.GroupSelectCallback listener;
    private Activity owner;

    public static GroupSelectCallback getInstance() {
        return INSTANCE;
    }

    public void setListener(GroupSelectHelper.GroupSelectCallback listener) {
        this.listener = listener;
    }

    public GroupSelectHelper.GroupSelectCallback getListener() {
        return listener;
    }

    /** The screen that asked; its choices end when it does. */
    public static void bind(Activity activity) {
        INSTANCE.owner = activity;
    }
}
