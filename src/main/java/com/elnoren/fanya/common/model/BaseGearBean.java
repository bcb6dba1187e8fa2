/*
 * The id shared by every course list item.
 */
package com.elnoren.fanya.common.model;

/**
 * An item of the user's course list: a course or a folder of courses, named by its id.
 */
public class BaseGearBean {
    public String id;
}
