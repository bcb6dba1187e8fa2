/*
 * A draft record with getters only, apart from setNoteCid, so every other field is filled by
 * parsing a server list. It carries both plain content and rtf_content with isRtf beside them, and
 * leaves it to the reader to choose which one to use.
 */
package com.elnoren.mobile.note;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * A note draft as the server lists it: cid is its server id, noteCid the note's own cid; deleted
 * is 1 once deleted.
 */
public class NoteDraft {

    private String cid;
    private String noteCid;
    private String notebookCid;
    private String title;
    private String content;
    /**
     * The rich-text body, held apart from content; isRtf is the flag that goes with it.
     */
    private String rtf_content;
    private int isRtf;
    private int deleted;
    private long createTime;
    private long updateTime;
    private List<NoteImage> imgs;
    private ArrayList<Attachment> attachment;

    public String getCid() {
        return cid;
    }

    public String getNoteCid() {
        return noteCid;
    }

    /**
     * The only setter, so noteCid is the one field a caller can change after parsing.
     */
    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getRtf_content() {
        return rtf_content;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public int getDeleted() {
        return deleted;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public List<NoteImage> getImgs() {
        return imgs;
    }

    public ArrayList<Attachment> getAttachment() {
        return attachment;
    }
}
