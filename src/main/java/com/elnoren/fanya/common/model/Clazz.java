package com.elnoren.fanya.common.model;

/**
 * A class of a course.
 */
public class Clazz {
    public String id;
    public String name;
}
