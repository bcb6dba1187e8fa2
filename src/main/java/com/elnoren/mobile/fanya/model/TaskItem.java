/*
 * An immutable menu entry whose title, int type and icon are fixed by the constructor and only
 * read afterwards. The nested ItemType enum names two label kinds and a task kind, but type is
 * kept as a plain int.
 */
package com.elnoren.mobile.fanya.model;

/**
 * An entry of the task menu of a class: a section label or a task with its icon.
 */
public class TaskItem {

    public enum ItemType {
        ITEM_LABEL_1,
        ITEM_LABEL_2,
        ITEM_TASK
    }

    private final String title;
    private final int type;
    private final int icon;

    public TaskItem(String title, int type, int icon) {
        this.title = title;
        this.type = type;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }
}
