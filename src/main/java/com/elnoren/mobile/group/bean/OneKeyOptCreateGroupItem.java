/*
 * Exposes a group name and a list of member id strings through getters only; both stay null until
 * something fills the fields.
 */
package com.elnoren.mobile.group.bean;

import java.util.List;

/**
 * What a one-key group creation makes: the group's name and the people put in it.
 */
public class OneKeyOptCreateGroupItem {
    private String groupName;
    private List<String> memberIds;

    public String getGroupName() {
        return groupName;
    }

    public List<String> getMemberIds() {
        return memberIds;
    }
}
