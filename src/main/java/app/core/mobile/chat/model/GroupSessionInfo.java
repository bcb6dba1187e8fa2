/*
 * Immutable value holding one group session's icon url.
 */
package app.core.mobile.chat.model;

/**
 * A group session as the conversation registry keeps it: the group's icon.
 */
public class GroupSessionInfo {
    private final String iconUrl;

    public GroupSessionInfo(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
