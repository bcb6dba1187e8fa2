/*
 * Holds one row of a group list and orders rows by a sort value fixed at construction, so entries
 * can be sorted; the group and folder can still be replaced.
 */
package app.note.detail;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.widget.GroupFolder;

/**
 * One row of a group list: a group or a folder (the other null), ordered by its sort value.
 */
public class GroupEntry implements Comparable<GroupEntry> {
    private final int sort;
    private Group group;
    private GroupFolder folder;

    public GroupEntry(int sort, Group group, GroupFolder folder) {
        this.sort = sort;
        this.group = group;
        this.folder = folder;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public GroupFolder getFolder() {
        return folder;
    }

    public void setFolder(GroupFolder folder) {
        this.folder = folder;
    }

    @Override
    public int compareTo(GroupEntry other) {
        // Integer.compare cannot overflow the way subtracting two far-apart sort values could, and
        // equal values give 0.
        return Integer.compare(sort, other.sort);
    }
}
