/*
 * Keeps one shared instance that holds the single callback. open starts GroupSelectActivity with
 * the title and limit, and the activity hands the checked groups back through deliver. deliver
 * picks the callback method by the limit. A new setCallback replaces the previous callback.
 */
package app.share.select;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick groups on GroupSelectActivity and hands the choice to the one callback set.
 */
public class GroupSelector {
    private static final GroupSelector INSTANCE = new GroupSelector();

    private GroupSelectCallback callback;

    public static GroupSelector getInstance() {
        return INSTANCE;
    }

    public void setCallback(GroupSelectCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens the picker for one group.
     */
    public static void open(Activity activity, String title) {
        open(activity, title, 1);
    }

    /**
     * Opens the picker; maxCount is how many groups may be chosen (0 or less: no limit).
     */
    public static void open(Activity activity, String title, int maxCount) {
        activity.startActivity(new Intent(activity, GroupSelectActivity.class)
                .putExtra("title", title).putExtra("maxCount", maxCount));
    }

    /**
     * Called by the picker: one group goes to onGroupSelected, several to onGroupsSelected.
     */
    void deliver(List<Group> groups, int maxCount) {
        // Read once, so the check and the call use the same callback.
        GroupSelectCallback target = callback;
        if (target == null || groups.isEmpty()) {
            return;
        }
        // Only a limit of exactly 1 counts as a single choice. Both 0 (no limit) and 3 take the
        // other path, which gets empty topic and folder lists and the same group list twice.
        if (maxCount == 1) {
            target.onGroupSelected(groups);
        } else {
            target.onGroupsSelected(groups, new ArrayList<Topic>(), new ArrayList<TopicFolder>(), groups);
        }
    }

    public interface GroupSelectCallback {
        void onGroupSelected(List<Group> groups);

        void onGroupsSelected(List<Group> groups, List<Topic> topics, List<TopicFolder> folders, List<Group> allSelectedGroups);
    }
}
