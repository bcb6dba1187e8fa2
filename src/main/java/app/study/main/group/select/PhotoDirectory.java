/*
 * One shared instance holds the screen's callback. open starts GroupListActivity in choose mode
 * with a title, and the chosen groups come back through deliver. The callback stays held until it
 * is replaced or cleared, so a screen that sets it should call clearCallback when done.
 */
package app.study.main.group.select;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.branch.GroupListActivity;

import java.util.List;

/**
 * The group chooser: opens the list of the user's groups and hands what was chosen to the
 * callback of the screen that opened it.
 */
public class PhotoDirectory {
    private static final PhotoDirectory INSTANCE = new PhotoDirectory();
    private GroupSelectCallback callback;

    public interface GroupSelectCallback {
        void onGroupSelected(List<Group> groups);

        void onSelected(List<Group> groups, List<Topic> topics, List<TopicFolder> topicFolders, List<Group> groupList);
    }

    public static PhotoDirectory getInstance() {
        return INSTANCE;
    }

    public void setCallback(GroupSelectCallback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        callback = null;
    }

    /** Tells the callback which groups were chosen. */
    public void deliver(List<Group> groups) {
        // Only onGroupSelected is ever called from here; with no callback, the choice is dropped.
        if (callback != null) {
            callback.onGroupSelected(groups);
        }
    }

    public static void open(Activity activity) {
        // With no title, the title extra is put as null.
        open(activity, null);
    }

    /** Opens the chooser under title. */
    public static void open(Activity activity, String title) {
        Intent intent = new Intent(activity, GroupListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("choose", true);
        activity.startActivity(intent);
    }
}
