/*
 * Holds whatever a forward starts from: text, a chat attachment, a cloud disk file, a topic,
 * resource or subject JSON, a web page, a course, pictures and a user. writeToParcel does not
 * write field by field; it turns the whole object into one JSON string, and CREATOR parses that
 * string back. Any field the JSON parser can handle therefore crosses the parcel with no extra
 * code. ForwardActivity reads this object from its "sourceData" extra and turns each part that is
 * set into an attachment, text or pictures.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;
import app.common.json.JsonParser;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.opencourse.CourseInfoBean;
import com.elnoren.study.account.model.Account;

import java.util.List;

/**
 * What a forward hands on to the forward screen; sourceType says which of the parts is set.
 */
public class SourceData implements Parcelable {
    /**
     * Passed to ForwardHelper.parseAttachment together with the resource or subject JSON, so it
     * decides how that JSON is read.
     */
    private int sourceType;
    private Attachment chatAttachment;
    private CloudDiskFile1 cloudDiskFile;
    private String resWebJson;
    /**
     * When set, ForwardActivity parses this JSON and ignores resWebJson.
     */
    private String subjectJson;
    private String textContent;
    /**
     * Written only through setUser, but it still goes into the JSON form like every other field.
     */
    private Account user;
    private AttWebPage attWebPage;
    /**
     * Turned into a page in ForwardActivity only when attWebPage is null.
     */
    private CourseInfoBean courseInfoBean;
    /**
     * May be null, and ForwardActivity then adds no pictures.
     */
    private List<ForwardPictureInfo> pictureInfoList;
    private Topic topic;

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public AttWebPage getAttWebPage() {
        return attWebPage;
    }

    public void setAttWebPage(AttWebPage attWebPage) {
        this.attWebPage = attWebPage;
    }

    public Attachment getChatAttachment() {
        return chatAttachment;
    }

    public void setChatAttachment(Attachment chatAttachment) {
        this.chatAttachment = chatAttachment;
    }

    public CloudDiskFile1 getCloudDiskFile() {
        return cloudDiskFile;
    }

    public void setCloudDiskFile(CloudDiskFile1 cloudDiskFile) {
        this.cloudDiskFile = cloudDiskFile;
    }

    public String getResWebJson() {
        return resWebJson;
    }

    public void setResWebJson(String resWebJson) {
        this.resWebJson = resWebJson;
    }

    public String getSubjectJson() {
        return subjectJson;
    }

    public void setSubjectJson(String subjectJson) {
        this.subjectJson = subjectJson;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public CourseInfoBean getCourseInfoBean() {
        return courseInfoBean;
    }

    public void setCourseInfoBean(CourseInfoBean courseInfoBean) {
        this.courseInfoBean = courseInfoBean;
    }

    public void setUser(Account user) {
        this.user = user;
    }

    public List<ForwardPictureInfo> getPictureInfoList() {
        return pictureInfoList;
    }

    public void setPictureInfoList(List<ForwardPictureInfo> pictureInfoList) {
        this.pictureInfoList = pictureInfoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The whole bean travels as its JSON form. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is ignored. Nested beans go inside the same string, so their own Parcelable code
        // is never called from here; they must be convertible by the JSON parser.
        dest.writeString(JsonParser.get().toJson(this));
    }

    public static final Parcelable.Creator<SourceData> CREATOR = new Parcelable.Creator<SourceData>() {
        @Override
        public SourceData createFromParcel(Parcel source) {
            // Reads exactly the one string writeToParcel wrote. The result is a new object built
            // from JSON, not the sender's instance.
            return JsonParser.get().fromJson(source.readString(), SourceData.class);
        }

        @Override
        public SourceData[] newArray(int size) {
            return new SourceData[size];
        }
    };
}
