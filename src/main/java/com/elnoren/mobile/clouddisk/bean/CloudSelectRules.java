/*
 * The Serializable rules that CloudDiskService.selectFiles hands to DataSelector.create as its
 * Rules. They carry a maximum count, lists of allowed type strings, and int or boolean switches
 * for which kinds of item may be chosen. Only maxCount is part of the DataSelector.Rules contract.
 * folderEnable and titleClickAble are also copied into the chooser's intent extras.
 */
package com.elnoren.mobile.clouddisk.bean;

import com.elnoren.library.data.DataSelector;

import java.io.Serializable;
import java.util.List;

/**
 * What may be chosen from the cloud disk: how many items, which file types, and whether
 * resources, resource folders and course materials may be chosen.
 */
public class CloudSelectRules implements Serializable, DataSelector.Rules {
    private int maxCount;
    /**
     * Type strings that may be chosen; null is a possible value.
     */
    private List<String> supportExp;
    private List<String> subscribeSupportExp;
    /** The subscribed cloud-disk types that may be chosen besides supportExp. */
    private List<String> subscribeCloudSupportExp;
    /** 1 to list the recommended resources with the files. */
    private int addRec;
    /**
     * An int switch kept apart from the boolean resourceFolderSelectable beside it.
     */
    private int chooseResource;
    private boolean resourceFolderSelectable;
    private int chooseSuKe;

    /**
     * Implements DataSelector.Rules, so this is the limit the selector enforces on the returned
     * choice.
     */
    @Override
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

    public List<String> getSubscribeSupportExp() {
        return subscribeSupportExp;
    }

    public void setSubscribeSupportExp(List<String> subscribeSupportExp) {
        this.subscribeSupportExp = subscribeSupportExp;
    }

    public List<String> getSubscribeCloudSupportExp() {
        return subscribeCloudSupportExp;
    }

    public int getAddRec() {
        return addRec;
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

    public int getFolderEnable() {
        return folderEnable;
    }

    public int getTitleClickAble() {
        return titleClickAble;
    }

    public void setFolderEnable(int folderEnable) {
        this.folderEnable = folderEnable;
    }

    public void setTitleClickAble(int titleClickAble) {
        this.titleClickAble = titleClickAble;
    }
}
