// Stand-in for the IM SDK (com.hyphenate), which can't be had: the groups this client is in and those made on the IM
// server for it to join, kept in memory. The client counts as signed in to the IM server as the app's account.
package com.hyphenate.chat;

import com.elnoren.study.account.AccountManager;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    private final Map<String, EMGroup> groups = new LinkedHashMap<>();
    /** The groups on the IM server that this client is not in. */
    private final Map<String, EMGroup> madeGroups = new LinkedHashMap<>();

    /**
     * Does nothing in this stub; the SDK loads the groups it stored locally into memory here,
     * while this stub only ever holds them in memory.
     */
    public void loadAllGroups() {
    }

    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public synchronized List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        return new ArrayList<>(groups.values());
    }

    /** Makes the group on the IM server as its data says, owned by its creator, as the app's server does for the app. */
    public synchronized void createGroup(EMGroup group) {
        madeGroups.put(group.getGroupId(), group);
    }

    /**
     * Joins the group as its creator made it, the app's account becoming one of its members; a group that the IM
     * server doesn't hold fails to be joined, as the SDK's join does.
     */
    public synchronized void joinGroup(String groupId) throws HyphenateException {
        if (!groups.containsKey(groupId)) {
            EMGroup made = madeGroups.remove(groupId);
            if (made == null) {
                throw new HyphenateException(600, "group not found: " + groupId);
            }
            groups.put(groupId, made);
        }
        EMGroup group = groups.get(groupId);
        String me = AccountManager.getInstance().getAccount().getUid();
        if (me != null && !me.equals(group.getOwner()) && !group.members.contains(me)) {
            group.members.add(me);
        }
    }

    public synchronized void destroyGroup(String groupId) throws HyphenateException {
        groups.remove(groupId);
    }

    /** The user leaves the ordinary members for the admins, as the SDK keeps them apart. */
    public synchronized void addGroupAdmin(String groupId, String user) throws HyphenateException {
        require(groupId).members.remove(user);
        require(groupId).admins.add(user);
    }

    /** The admin becomes an ordinary member again. */
    public synchronized void removeGroupAdmin(String groupId, String user) throws HyphenateException {
        if (require(groupId).admins.remove(user)) {
            require(groupId).members.add(user);
        }
    }

    /** Renames the group on the IM server. */
    public synchronized void changeGroupName(String groupId, String changedGroupName) throws HyphenateException {
        require(groupId).groupName = changedGroupName;
    }

    /** Adds the users to the group's members; one already in it stays once. */
    public synchronized void addUsersToGroup(String groupId, String[] newmembers) throws HyphenateException {
        EMGroup group = require(groupId);
        for (String user : newmembers) {
            if (!group.members.contains(user) && !user.equals(group.getOwner())) {
                group.members.add(user);
            }
        }
    }

    public synchronized void removeUserFromGroup(String groupId, String user) throws HyphenateException {
        require(groupId).members.remove(user);
    }

    /** The members may not speak; the stand-in keeps no end time. */
    public synchronized void muteGroupMembers(String groupId, List<String> members, long duration) throws HyphenateException {
        require(groupId).muted.addAll(members);
    }

    public synchronized void unMuteGroupMembers(String groupId, List<String> members) throws HyphenateException {
        require(groupId).muted.removeAll(members);
    }

    private synchronized EMGroup require(String groupId) throws HyphenateException {
        EMGroup group = groups.get(groupId);
        if (group == null) {
            throw new HyphenateException(600, "group not found: " + groupId);
        }
        return group;
    }
}
