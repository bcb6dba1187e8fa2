/*
 * A course chapter: its id and name.
 */
package com.elnoren.fanya.common.model;

/**
 * A chapter (knowledge point) of a course.
 */
public class Knowledge {
    public String id;
    public String name;
}
