/*
 * A read-only holder with getters only. ClazzSortActivity shows the name in its rows and joins the
 * id values, in list order, into the saved order.
 */
package com.elnoren.mobile.course.bean;

/**
 * A class of a course as its teacher manages it: its id, name and the ids it is assigned to.
 */
public class TeacherAssignClazz {
    private String id;
    private String name;
    private String assignIds;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAssignIds() {
        return assignIds;
    }
}
