package com.elnoren.mobile.clouddisk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What may be chosen from the cloud disk: how many items, which file types, and whether
 * resources, resource folders and course materials may be chosen.
 */
public class CloudSelectRules implements Serializable {
    private int maxCount;
    private List<String> supportExp;
    private ArrayList<Object> subscribeSupportExp;
    private int chooseResource;
    private boolean resourceFolderSelectable;
    private int chooseSuKe;

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public List<String> getSupportExp() {
        return supportExp;
    }

    public void setSupportExp(List<String> supportExp) {
        this.supportExp = supportExp;
    }

    public ArrayList<Object> getSubscribeSupportExp() {
        return subscribeSupportExp;
    }

    public void setSubscribeSupportExp(ArrayList<Object> subscribeSupportExp) {
        this.subscribeSupportExp = subscribeSupportExp;
    }

    public int getChooseResource() {
        return chooseResource;
    }

    public void setChooseResource(int chooseResource) {
        this.chooseResource = chooseResource;
    }

    public boolean isResourceFolderSelectable() {
        return resourceFolderSelectable;
    }

    public void setResourceFolderSelectable(boolean resourceFolderSelectable) {
        this.resourceFolderSelectable = resourceFolderSelectable;
    }

    public int getChooseSuKe() {
        return chooseSuKe;
    }

    public void setChooseSuKe(int chooseSuKe) {
        this.chooseSuKe = chooseSuKe;
    }

    /** 1 when folders may be opened and chosen. */
    private int folderEnable;
    /** 1 when the title switches between the user's and the unit's disk. */
    private int titleClickAble;

    public void setFolderEnable(int folderEnable) {
        this.folderEnable = folderEnable;
    }

    public void setTitleClickAble(int titleClickAble) {
        this.titleClickAble = titleClickAble;
    }
}
