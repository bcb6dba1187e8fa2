/*
 * Holds the two values one entry of a bottom option list needs, as plain mutable fields with
 * getters and setters and no logic.
 */
package com.elnoren.mobile.common.view;

/**
 * An entry of a bottom option list: its title and an optional icon at its right.
 */
public class BottomItem {
    private String title;
    private int right;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The drawable at the right of the entry, 0 for none. */
    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }
}
