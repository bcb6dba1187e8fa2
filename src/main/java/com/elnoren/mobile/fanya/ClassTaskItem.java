/*
 * Wraps one row of a class's task list so that a single list can mix group labels, tasks and PPTs.
 * itemType records which kind of row this is, and fold records whether a group label's tasks are
 * hidden.
 */
package com.elnoren.mobile.fanya;

/**
 * One row of a class's task list: a group label, a task or a PPT, and whether its group is folded.
 */
public class ClassTaskItem {
    public static final int ITEM_TYPE_GROUP = 0;
    public static final int ITEM_TYPE_TASK = 1;
    public static final int ITEM_TYPE_PPT = 2;
    /** The label of a group of tasks, which folds the group's tasks away. */
    public static final int ITEM_TYPE_TASK_GROUP = 3;

    /**
     * Holds one of the ITEM_TYPE_ constants; a new row defaults to 0, which is ITEM_TYPE_GROUP.
     */
    private int itemType;
    private ClassTask classTask;
    private ClassPPT classPPT;
    private TaskGroup taskGroup;
    /**
     * False by default, so group rows start unfolded.
     */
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

    public void setTaskGroup(TaskGroup taskGroup) {
        this.taskGroup = taskGroup;
    }

    public boolean isFold() {
        return fold;
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }
}
