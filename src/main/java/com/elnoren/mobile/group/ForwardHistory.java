/*
 * A plain bean for one recent forward target: its id, whether it is a group or a circle, a user id
 * and a display name. Every field is set through a setter, and nothing here checks targetType
 * against the two values the class comment names.
 */
package com.elnoren.mobile.group;

/**
 * A place the user lately posted or forwarded to: a group (type 0) or a circle (type 1).
 */
public class ForwardHistory {
    private String id;
    private int targetType;
    private String userId;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
