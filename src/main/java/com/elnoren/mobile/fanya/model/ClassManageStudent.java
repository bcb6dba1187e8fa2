/*
 * Plain data for one row of a class's student list: identifiers, display name, page address, role
 * code, row type, points and added score. Only role, type, integral and addScore have setters; the
 * ids, name and url can only be read.
 */
package com.elnoren.mobile.fanya.model;

/**
 * A student of a class: ids, name, page, role (3 an assistant), points and added score; type 1
 * is the title row above the students.
 */
public class ClassManageStudent {
    private String uid;
    private String personId;
    private String name;
    private String url;
    private int role;
    private int type;
    /**
     * This is the number the search screen shows next to a student's name.
     */
    private int integral;
    private int addScore;

    public String getUid() {
        return uid;
    }

    public String getPersonId() {
        return personId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getAddScore() {
        return addScore;
    }

    public void setAddScore(int addScore) {
        this.addScore = addScore;
    }
}
