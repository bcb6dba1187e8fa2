/*
 * Every entry point builds its intent through navigate, which targets TopicListActivity and puts
 * the group id, bbs id, name and source under "groupId", "bbsId", "name" and "from". The other
 * methods add their own extras and either return the intent or start it from the given context.
 * The open overloads all pass 0 as the source.
 */
package app.main.mobile.topic.folder;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.TopicListActivity;

import java.util.ArrayList;
import java.util.List;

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
     * Opens the topics of a group's folder, for the course class where one is given.
     */
    public static void open(Context context, int circleId, int folderId, String folderName, CourseGroupClassItem classItem) {
        // The circle id becomes the group id as text; no bbs id is sent, only the folder id and
        // the class item, which may be null.
        context.startActivity(navigate(context, String.valueOf(circleId), null, folderName, 0)
                .putExtra("folderId", folderId).putExtra("courseGroupClassInfo", classItem));
    }

    /**
     * Opens the group's topics.
     */
    public static void open(Context context, Group group) {
        // group must not be null; its own id, bbs id and name fill the extras.
        context.startActivity(navigate(context, group.getId(), group.getBbsid(), group.getName(), 0));
    }

    /**
     * Opens the group's resources of the resource type.
     */
    public static void openGroupResource(Context context, String groupId, String bbsId, int sourceType, int resourceType) {
        // The name is sent as null, and the resource type is added under "resourceType".
        context.startActivity(navigate(context, groupId, bbsId, null, sourceType).putExtra("resourceType", resourceType));
    }

    /**
     * The intent that opens the topics of a class of the course: the class at clazzIndex of
     * clazzList, under its bbs id.
     */
    public static Intent buildIntent(Context context, String groupId, String bbsId, String name, Course course,
                                     int sourceType, int clazzIndex, List<Clazz> clazzList) {
        // The cast picks the Parcelable overload of putExtra, so course must implement Parcelable
        // or the cast throws. The list is copied because putParcelableArrayListExtra takes only an
        // ArrayList; a null list is passed on as null.
        return navigate(context, groupId, bbsId, name, sourceType).putExtra("course", (Parcelable) course)
                .putExtra("clazzIndex", clazzIndex)
                .putParcelableArrayListExtra("clazzList", clazzList == null ? null : new ArrayList<>(clazzList));
    }

    /**
     * Opens the topics of the group by its id.
     */
    public static void open(Context context, String groupId, String bbsId, String name) {
        context.startActivity(navigate(context, groupId, bbsId, name, 0));
    }
}
