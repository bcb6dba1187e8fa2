/*
 * Immutable event that carries the group id and the new mute-all flag, both fixed in the
 * constructor and read through getters.
 */
package app.main.mobile.chat.event;

/**
 * Posted when a class chat's mute of all changed.
 */
public class SilentEvent {
    private final String groupId;
    private final boolean silent;

    public SilentEvent(String groupId, boolean silent) {
        this.groupId = groupId;
        this.silent = silent;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isSilent() {
        return silent;
    }
}
