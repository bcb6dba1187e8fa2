/*
 * Holds only the giver's name, which the list screen reads; the class has no setter.
 */
package com.elnoren.mobile.redpaper;

/**
 * One reward given to a post: who gave it.
 */
public class RedPaper {

    private String name;

    public String getName() {
        return name;
    }
}
