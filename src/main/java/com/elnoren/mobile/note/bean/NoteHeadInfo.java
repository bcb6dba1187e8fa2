/*
 * Collects a note's header values through setters only; there are no getters, so the values can be
 * read back only by reflection.
 */
package com.elnoren.mobile.note.bean;

/**
 * The head of a note as the HTML editor shows it: author, times, read count and what the user may do.
 */
public class NoteHeadInfo {

    private String cid;
    private String puid;
    private String content;
    private String createName;
    /**
     * Times and the read count are text, not numbers: the caller formats them before setting, and
     * nothing here parses or checks them.
     */
    private String createTime;
    private String updateTime;
    private String updateText;
    private String readCount;
    private int openedState;
    /**
     * The permission and state flags are plain ints with no range check; any value set is kept.
     */
    private int hasDelete;
    private int hasEdit;
    private int hasReader;

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public void setHasDelete(int hasDelete) {
        this.hasDelete = hasDelete;
    }

    public void setHasEdit(int hasEdit) {
        this.hasEdit = hasEdit;
    }

    public void setHasReader(int hasReader) {
        this.hasReader = hasReader;
    }
}
