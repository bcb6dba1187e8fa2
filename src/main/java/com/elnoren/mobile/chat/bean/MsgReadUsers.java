/*
 * Counts a group message's readers against the members it was sent to.
 */
package com.elnoren.mobile.chat.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The members who have read a group message, out of all the members it was sent to.
 */
public class MsgReadUsers {
    private final List<String> readUids = new ArrayList<>();
    private final List<String> memberUids = new ArrayList<>();

    public MsgReadUsers(List<String> readUids, List<String> memberUids) {
        // Both lists are copied, so later changes to the caller's lists do not change the counts;
        // for example, 3 readers out of 10 members give 3 and 10.
        this.readUids.addAll(readUids);
        this.memberUids.addAll(memberUids);
    }

    public int getReadUserCount() {
        return readUids.size();
    }

    /** How many members the message was sent to. */
    public int size() {
        return memberUids.size();
    }
}
