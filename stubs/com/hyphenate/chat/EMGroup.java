// Stand-in for the IM SDK (com.hyphenate), which can't be had: an IM group with its owner, admins and members.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    private final String groupId;
    String groupName;
    private String description;
    private final String owner;
    final List<String> members = new ArrayList<>();
    final List<String> admins = new ArrayList<>();
    final List<String> muted = new ArrayList<>();

    public EMGroup(String groupId, String groupName, String description, String owner) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.description = description;
        this.owner = owner;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    public List<String> getMembers() {
        return new ArrayList<>(members);
    }

    public List<String> getAdminList() {
        return new ArrayList<>(admins);
    }

    /** The group's settings as the app keeps them (JSON). */
    public void setDescription(String description) {
        this.description = description;
    }

    /** The members who may not speak. */
    public List<String> getMuteList() {
        return new ArrayList<>(muted);
    }
}
