/*
 * A task group that carries only its name.
 */
package com.elnoren.mobile.fanya;

/**
 * A named group of a class's tasks.
 */
public class TaskGroup {
    private String name;

    public String getName() {
        return name;
    }
}
