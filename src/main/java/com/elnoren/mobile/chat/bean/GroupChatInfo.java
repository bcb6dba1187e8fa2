/*
 * Wraps an IM EMGroup as a ChatSession. Ids, names, the owner and the member lists are read live
 * from the group on each call, while the circle id, circle name and member count are fixed once in
 * the constructor. The group's description is treated as a JSON object of extra settings. The
 * constructor parses it once, and getFeedbackId, isStuFeedback and getCastId parse it again on
 * every call through ext().
 */
package com.elnoren.mobile.chat.bean;

import com.hyphenate.chat.EMGroup;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.core.main.chat.model.ChatSession;

/**
 * An IM group chat as the chat screens show it: read from the IM group, whose description holds
 * the group's extra settings as JSON (the member count, a linked circle ...).
 */
public class GroupChatInfo extends ChatSession {
    private final EMGroup group;
    private String circleId;
    private String circleName;
    private int memberCount;

    public GroupChatInfo(EMGroup group) {
        this.group = group;
        setSessionId(group.getGroupId());
        // Counts plain members, admins and one owner, so 3 members and 2 admins give 6; a
        // memberCount key in the settings replaces this value.
        memberCount = group.getMembers().size() + group.getAdminList().size() + 1;
        try {
            JSONObject ext = new JSONObject(getExtJson());
            // A missing key leaves its circle field null; if parsing fails, the counted member
            // count stays and both circle fields stay null.
            circleId = ext.optString("circleId", null);
            circleName = ext.optString("circleName", null);
            memberCount = ext.optInt("memberCount", memberCount);
        } catch (Exception e) {
            // a description that is no JSON holds no settings
        }
    }

    public EMGroup getGroup() {
        return group;
    }

    /** The IM group this information was read from. */
    public EMGroup getGroupData() {
        return group;
    }

    public String getGroupId() {
        return group.getGroupId();
    }

    public String getChatId() {
        return group.getGroupId();
    }

    public String getName() {
        return group.getGroupName();
    }

    public String getGroupName() {
        return group.getGroupName();
    }

    /** The name with the member count, as the title bar shows it. */
    public String getTitle() {
        return getName() + "(" + getMemberCount();
    }

    public String getExtJson() {
        return group.getDescription();
    }

    public String getOwnerUid() {
        return group.getOwner();
    }

    public String getOwnerId() {
        return group.getOwner();
    }

    /** A new list of the plain members' uids. */
    public List<String> getMemberUids() {
        return new ArrayList<>(group.getMembers());
    }

    public List<String> getAdminUids() {
        return new ArrayList<>(group.getAdminList());
    }

    public List<String> getAdminIds() {
        return getAdminUids();
    }

    public int getMemberCount() {
        return memberCount;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    /** The class chat's information, kept in the group's settings. */
    public GroupChatInfo getChatInfo() {
        return this;
    }

    public String getFeedbackId() {
        return ext().optString("feedbackId", null);
    }

    /**
     * Only a value of 1 counts as true; a missing key falls back to 0, which gives false.
     */
    public boolean isStuFeedback() {
        return ext().optInt("stuFeedback", 0) == 1;
    }

    public long getCastId() {
        return ext().optLong("castId", 0L);
    }

    /**
     * Parses the description afresh on each call; on any failure it returns an empty object, so
     * the getters fall back to null, false or 0.
     */
    private JSONObject ext() {
        try {
            return new JSONObject(getExtJson());
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
