/*
 * Holds the callback through which a group picker reports its choice.
 */
package app.study.mobile.group.select;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;

import java.util.List;

/**
 * Group selection.
 */
public class GroupSelectHelper {

    /** Told of the groups, topics and folders chosen. */
    public interface GroupSelectCallback {
        void onGroupsSelected(List<Group> groups);

        /**
         * Reports groups, topics and folders separately, with otherGroups as a further group list.
         */
        void onItemsSelected(List<Group> groups, List<Topic> topics, List<TopicFolder> topicFolders, List<Group> otherGroups);
    }
}
