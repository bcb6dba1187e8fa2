/*
 * Immutable event carrying a change type and a group id. Only type 1 has a stated meaning: the
 * group is gone.
 */
package app.core.mobile.chat.event;

/**
 * Posted when a group chat changed for this user; type 1 is gone (dismissed or left).
 */
public class GroupEvent {
    private final int type;
    private final String groupId;

    public GroupEvent(int type, String groupId) {
        this.type = type;
        this.groupId = groupId;
    }

    public int getType() {
        return type;
    }

    public String getGroupId() {
        return groupId;
    }
}
