/*
 * Holds the user's permissions in one group as int flags, each read through its own getter. addMem
 * and modifyName have only getters. The other three also have setters, so code can change them
 * after the object is built.
 */
package com.elnoren.mobile.group;

/**
 * What the user may do in a group: 1 where allowed.
 */
public class GroupAuth {
    private int addMem;
    private int modifyName;

    public int getAddMem() {
        return addMem;
    }

    public int getModifyName() {
        return modifyName;
    }

    private int showSignbanSet;
    private int delMem;
    private int addManager;

    /** Whether members may be muted. */
    public int getShowSignbanSet() {
        return showSignbanSet;
    }

    public void setShowSignbanSet(int showSignbanSet) {
        this.showSignbanSet = showSignbanSet;
    }

    public int getDelMem() {
        return delMem;
    }

    public void setDelMem(int delMem) {
        this.delMem = delMem;
    }

    public int getAddManager() {
        return addManager;
    }

    public void setAddManager(int addManager) {
        this.addManager = addManager;
    }
}
