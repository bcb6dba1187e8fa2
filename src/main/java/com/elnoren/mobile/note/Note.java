/*
 * A mutable note bean with accessors, carried between screens as a single JSON string in a Parcel.
 * writeToParcel serializes the whole object through the shared JsonParser and CREATOR parses it
 * back, so every field the parser handles survives the trip, nested attachments, editor data and
 * images included. getNoteTitle is the only derived value: it falls back from the title to a
 * tag-stripped start of the content and then to a resource string.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import app.common.json.JsonParser;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import java.util.ArrayList;
import java.util.List;

/**
 * A note as the editor and the local draft store hold it; editStatus tells how far its saving got.
 */
public class Note implements Parcelable {
    private String cid;
    private String note_uuid;
    private String title;
    private String content;
    private String userId;
    private String notebookCid;
    private String editorId;
    private String extension;
    private String relationId;
    private String resourcesId;
    private int resourcesType;
    private String tag;
    private int type;
    /**
     * A text field beside the attachment list; it has only a getter, so it is filled only by
     * parsing.
     */
    private String attachments;
    private ArrayList<Attachment> attachment;
    private Attachment tempAttachment;
    /**
     * The text form kept next to tempAttachment; the two are set separately and nothing here keeps
     * them in step.
     */
    private String tempAttachment_str;
    private EditorData editorData;
    private List<NoteImage> imgs;
    private long createTime;
    private long updateTime;
    private int category;
    private int delete;
    /**
     * Set and read as a bare int; this class neither checks nor changes its value.
     */
    private int editStatus;
    private int isNormalSave;
    private int isRtf;
    private int isSync;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getNote_uuid() {
        return note_uuid;
    }

    public void setNote_uuid(String note_uuid) {
        this.note_uuid = note_uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The title, or for a note without one the start of its text, or a plain name. */
    public String getNoteTitle(Context context) {
        // A title of only spaces counts as missing.
        if (title != null && !title.trim().isEmpty()) {
            return title;
        }
        // Tags are stripped so markup never shows in the title; a null content counts as empty.
        String text = content == null ? "" : content.replaceAll("<[^>]*>", "").trim();
        if (!text.isEmpty()) {
            // Cut at 20 characters: a 30-character text gives its first 20, a 12-character text is
            // returned whole.
            return text.length() > 20 ? text.substring(0, 20) : text;
        }
        // The Context is only used for this fallback.
        return context.getString(R.string.note_untitled);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    public void setNotebookCid(String notebookCid) {
        this.notebookCid = notebookCid;
    }

    /**
     * This setter and the ones down to setType have no getters, so their values leave the object
     * only through its JSON form.
     */
    public void setEditorId(String editorId) {
        this.editorId = editorId;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public void setResourcesId(String resourcesId) {
        this.resourcesId = resourcesId;
    }

    public void setResourcesType(int resourcesType) {
        this.resourcesType = resourcesType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAttachments() {
        return attachments;
    }

    public ArrayList<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(ArrayList<Attachment> attachment) {
        this.attachment = attachment;
    }

    public Attachment getTempAttachment() {
        return tempAttachment;
    }

    public void setTempAttachment(Attachment tempAttachment) {
        this.tempAttachment = tempAttachment;
    }

    public String getTempAttachment_str() {
        return tempAttachment_str;
    }

    public void setTempAttachment_str(String tempAttachment_str) {
        this.tempAttachment_str = tempAttachment_str;
    }

    public EditorData getEditorData() {
        return editorData;
    }

    public void setEditorData(EditorData editorData) {
        this.editorData = editorData;
    }

    public List<NoteImage> getImgs() {
        return imgs;
    }

    public void setImgs(List<NoteImage> imgs) {
        this.imgs = imgs;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public int getIsNormalSave() {
        return isNormalSave;
    }

    public void setIsNormalSave(int isNormalSave) {
        this.isNormalSave = isNormalSave;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The whole bean travels as its JSON form. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One string for the whole note, with the flags unused; a field the parser skips is lost
        // in transit.
        dest.writeString(JsonParser.get().toJson(this));
    }

    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel source) {
            // Reads back the single string written above and parses a new Note from it;
            // writeToParcel writes nothing else, so the two sides must stay matched.
            return JsonParser.get().fromJson(source.readString(), Note.class);
        }

        @Override
        public Note[] newArray(int size) {
            // Parcelable needs this to build typed arrays.
            return new Note[size];
        }
    };
}
