package app.main.mobile.topic.folder;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.group.branch.TopicListActivity;

/**
 * Opens a group's topics and resources by the group's id and bbs id.
 */
public class FolderNavigator {
    /**
     * The intent that opens the group's topics under the name; sourceType tells where from.
     */
    public static Intent navigate(Context context, String groupId, String bbsId, String name, int sourceType) {
        return new Intent(context, TopicListActivity.class).putExtra("groupId", groupId).putExtra("bbsId", bbsId)
                .putExtra("name", name).putExtra("from", sourceType);
    }

    /**
     * Opens the group's resources of the resource type.
     */
    public static void openGroupResource(Context context, String groupId, String bbsId, int sourceType, int resourceType) {
        context.startActivity(navigate(context, groupId, bbsId, null, sourceType).putExtra("resourceType", resourceType));
    }
}
