/*
 * Describes one published class task as read-only data: its ids, titles, a time-span text, an
 * icon, numeric state and type codes, the task's page and an optional group. Nothing in this class
 * sets these fields, so a plain new instance holds only nulls and zeros.
 */
package com.elnoren.mobile.fanya;

/**
 * A task published to a class (sign-in, vote, quiz ...): its type, title, state, time span, page and group.
 */
public class ClassTask {
    /**
     * Kept as a String here, while ClassPPT keeps its aid as a long.
     */
    private String aid;
    private String title;
    private String typeTitle;
    private String tjTitle;
    private String startends;
    private String logo;
    private int status;
    private int activeType;
    private int resourceType;
    private int activityTranMode;
    private String url;
    private TaskGroup group;

    public String getAid() {
        return aid;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public String getTjTitle() {
        return tjTitle;
    }

    public String getStartends() {
        return startends;
    }

    public String getLogo() {
        return logo;
    }

    public int getStatus() {
        return status;
    }

    public int getActiveType() {
        return activeType;
    }

    public int getResourceType() {
        return resourceType;
    }

    public int getActivityTranMode() {
        return activityTranMode;
    }

    /** The task's page. */
    public String getUrl() {
        return url;
    }

    /** The group that the task is listed under; null when it is in none. */
    public TaskGroup getGroup() {
        return group;
    }
}
