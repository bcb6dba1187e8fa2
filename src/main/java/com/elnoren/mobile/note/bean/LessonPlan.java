/*
 * Read-only view of a lesson plan: every field has a getter but no setter or constructor argument,
 * so values can reach it only through reflection, such as a parser. createTime and updateTime are
 * raw longs whose unit is not fixed here.
 */
package com.elnoren.mobile.note.bean;

/**
 * A lesson plan of a course as the server gives it.
 */
public class LessonPlan {

    private String id;
    private String name;
    private String courseName;
    private String teachPlanContent;
    private String createUid;
    private String createName;
    private long createTime;
    private long updateTime;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getTeachPlanContent() {
        return teachPlanContent;
    }

    public String getCreateUid() {
        return createUid;
    }

    public String getCreateName() {
        return createName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
