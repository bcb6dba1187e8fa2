/*
 * Bridges the shared group chooser to one listener. bind remembers the asking screen, points the
 * chooser's callback at this singleton and opens the chooser. Either chooser result is passed on
 * as just its list of groups.
 */
package app.core.main.notebook.share;

import android.app.Activity;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;

import java.util.List;

import app.share.select.GroupSelector;
import app.study.mobile.group.select.GroupSelectHelper;

/**
 * Hands the groups chosen in the group chooser to the screen that asked.
 */
public class GroupSelectCallback {
    private static final GroupSelectCallback INSTANCE = new GroupSelectCallback();
    /**
     * Must be set before the chooser answers, because both callbacks in bind call it without a
     * null check.
     */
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

    /** The screen that asked; opens the group chooser over it, and the groups chosen go to the listener. */
    public static void bind(Activity activity) {
        // Each bind replaces the previous owner and the chooser's previous callback.
        INSTANCE.owner = activity;
        GroupSelector.getInstance().setCallback(new GroupSelector.GroupSelectCallback() {
            @Override
            public void onGroupSelected(List<Group> groups) {
                INSTANCE.listener.onGroupsSelected(groups);
            }

            @Override
            public void onGroupsSelected(List<Group> groups, List<Topic> topics, List<TopicFolder> folders, List<Group> allSelectedGroups) {
                // Topics, topic folders and allSelectedGroups are dropped; only groups reach the
                // listener.
                INSTANCE.listener.onGroupsSelected(groups);
            }
        });
        GroupSelector.open(activity, "小组", 0);
    }
}
