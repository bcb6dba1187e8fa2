package com.elnoren.mobile.fanya;

/**
 * One row of a class's task list: a group label, a task or a PPT, and whether its group is folded.
 */
public class ClassTaskItem {
    public static final int ITEM_TYPE_GROUP = 0;
    public static final int ITEM_TYPE_TASK = 1;
    public static final int ITEM_TYPE_PPT = 2;

    private int itemType;
    private ClassTask classTask;
    private ClassPPT classPPT;
    private TaskGroup taskGroup;
    private boolean fold;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public ClassTask getClassTask() {
        return classTask;
    }

    public void setClassTask(ClassTask classTask) {
        this.classTask = classTask;
    }

    public ClassPPT getClassPPT() {
        return classPPT;
    }

    public TaskGroup getTaskGroup() {
        return taskGroup;
    }

    public boolean isFold() {
        return fold;
    }
}
