/*
 * Carries fields for a folder and for a topic in one object, plus a tree of child entries, and
 * passes it between Android components as a Parcelable. The Parcel constructor reads every field
 * in the order writeToParcel writes it, so the two lists must stay in step. A parent link is left
 * out of the parcel when the parent lists this entry as a child. On reading, each rebuilt child
 * whose link came back null is pointed at the entry being built. The layout differs from
 * TopicFolder's: that class writes an int id fourth, while this one writes name fourth and a long
 * id much later, so neither can be read as the other.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.bean.ScoreItem;

import java.util.List;

public class TopicFolderAndTopic implements Parcelable {
    /**
     * The framework uses this, and so does createTypedArrayList when the child list is read, so
     * each nested child runs the Parcel constructor, including its own relinking loop.
     */
    public static final Creator<TopicFolderAndTopic> CREATOR = new Creator<TopicFolderAndTopic>() {
        @Override
        public TopicFolderAndTopic createFromParcel(Parcel in) {
            return new TopicFolderAndTopic(in);
        }

        @Override
        public TopicFolderAndTopic[] newArray(int size) {
            return new TopicFolderAndTopic[size];
        }
    };
    /**
     * 圈子id
     */
    public int circleId;
    /**
     * 圈子中的主贴数量
     */
    public int count;
    /**
     * 创建时间
     */
    public long createTime;
    /**
     * 名称
     */
    public String name;
    /**
     * 创建者id
     */
    public int uid;
    /**
     * 最新一条主帖更新的时间
     */
    public long lastUpdateTime;
    /**
     * 未读消息数
     */
    public int unReadCount;
    /**
     * 最新一条主帖更新内容
     */
    public TopicFolder.LastTopic lastTopic;
    /**
     * 父文件夹id
     */
    public int pid;
    /**
     * 子文件夹
     */
    public List<TopicFolderAndTopic> folders;
    /**
     * 文件夹级别唯一标示符
     */
    public String folder_uuid;
    /**
     * 父文件夹
     */
    public TopicFolderAndTopic parentFolder;
    /**
     * 小组信息
     */
    public Group group;
    /**
     * 主贴内容
     */
    public TopicBody topicBody;
    /**
     * 精华
     */
    public int choice;
    /**
     * 内容截选
     */
    public String content;
    /**
     * 内容Json
     */
    public String content_imgs;
    /**
     * 内容图片列表
     */
    public List<TopicImage> content_imgs_list;
    /**
     * 创建人id
     */
    public int createrId;
    /**
     * 创建人名称
     */
    public String createrName;
    /**
     * 创建时间
     */
    public long create_time;
    /**
     * 帖子id
     */
    public long id;
    /**
     * 是否已点赞
     */
    public int isPraise;
    /**
     * 最新一条回复
     */
    public LastReply lastReply;
    /**
     * 创建人图像
     */
    public String photo;
    /**
     * 点赞人数
     */
    public int praise_count;
    /**
     * 回复人数
     */
    public int reply_count;
    /**
     * 标题
     */
    public String title;
    /**
     * 更新时间
     */
    public long update_time;
    /**
     * 用户权限
     */
    public UserAuth userAuth;
    /**
     * 发表帖子的设施名称
     */
    public String createrFacility;
    /*****
     * topic所处的folder id
     */
    public int folderId;
    /*****
     * 圈子信息
     */
    public Circle circle;
    /******
     * 积分信息
     */
    public ScoreItem score;
    /*******
     * 置顶信息
     */
    public int top;
    /********
     * 转发信息
     */
    public int isRepost;
    /*****
     * topic 类型
     */
    public int type;
    /*****
     * topic 附件
     */
    public List<Attachment> attachment;
    /**
     * These trailing fields are parcelled after attachment, in declaration order. A new field must
     * go at the same position in writeToParcel and in the Parcel constructor, or every value after
     * it is read from the wrong slot.
     */
    public int readPersonCount;
    public String shareUrl;
    public int alreadlyRead;
    public String uuid;
    public String bbsid;
    /*******
     * 创建人puid
     */
    public String create_puid;
    public int remind;
    public List<PrefixItem> prefix;
    public String tags;
    public EditorData editorData;



    /**
     * Leaves every field at its default: null references, zero numbers, no parent and no children.
     */
    public TopicFolderAndTopic(){

    }
    /**
     * Must mirror writeToParcel step for step. Reading a long where an int was written, or
     * skipping one string, shifts every later value.
     */
    public TopicFolderAndTopic(Parcel in) {
        circleId = in.readInt();
        count = in.readInt();
        createTime = in.readLong();
        name = in.readString();
        uid = in.readInt();
        lastUpdateTime = in.readLong();
        unReadCount = in.readInt();
        lastTopic = in.readParcelable(TopicFolder.LastTopic.class.getClassLoader());
        pid = in.readInt();
        // Each child is built by a recursive call to this constructor, which reads that child's
        // own children and parent before returning.
        folders = in.createTypedArrayList(CREATOR);
        // Example: parent P has children [A, B], each linked to P. Writing P writes A and B with a
        // null parent, since P.folders contains each of them. Reading P rebuilds A and B with null
        // parents, and this loop points both at the new P.
        if (folders != null) {
            for (TopicFolderAndTopic child : folders) {
                // Only null links are filled in. A child whose parent was written as a nested
                // copy, because that parent did not list it, keeps the copy.
                if (child != null && child.parentFolder == null) {
                    child.parentFolder = this;
                }
            }
        }
        // The parent is parcelled as a full nested copy, not as a reference to an existing
        // instance, unless it lists this entry among its children; then it is restored by the
        // parent itself.
        parentFolder = in.readParcelable(TopicFolderAndTopic.class.getClassLoader());
        folder_uuid = in.readString();
        // Each nested object is read with its own class loader, matching writeParcelable on the
        // sender, so any of them may arrive as null.
        group = in.readParcelable(Group.class.getClassLoader());
        topicBody = in.readParcelable(TopicBody.class.getClassLoader());
        choice = in.readInt();
        content = in.readString();
        content_imgs = in.readString();
        // Typed lists pair with writeTypedList: content_imgs_list, attachment and prefix come back
        // as new lists, or as null if null was written.
        content_imgs_list = in.createTypedArrayList(TopicImage.CREATOR);
        createrId = in.readInt();
        createrName = in.readString();
        // create_time is parcelled separately from createTime; no shown method copies one into the
        // other.
        create_time = in.readLong();
        // id is a long read with readLong, while folderId, createrId and uid are ints. The widths
        // must match the writer.
        id = in.readLong();
        isPraise = in.readInt();
        lastReply = in.readParcelable(LastReply.class.getClassLoader());
        photo = in.readString();
        praise_count = in.readInt();
        reply_count = in.readInt();
        title = in.readString();
        update_time = in.readLong();
        userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        createrFacility = in.readString();
        folderId = in.readInt();
        circle = in.readParcelable(Circle.class.getClassLoader());
        score = in.readParcelable(ScoreItem.class.getClassLoader());
        top = in.readInt();
        isRepost = in.readInt();
        type = in.readInt();
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        readPersonCount = in.readInt();
        shareUrl = in.readString();
        alreadlyRead = in.readInt();
        uuid = in.readString();
        bbsid = in.readString();
        create_puid = in.readString();
        remind = in.readInt();
        prefix = in.createTypedArrayList(PrefixItem.CREATOR);
        tags = in.readString();
        editorData = in.readParcelable(EditorData.class.getClassLoader());
    }

    public int getAlreadlyRead() {
        return alreadlyRead;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public String getBbsid() {
        return bbsid;
    }

    public int getChoice() {
        return choice;
    }

    public Circle getCircle() {
        return circle;
    }

    public int getCircleId() {
        return circleId;
    }

    public String getContent() {
        return content;
    }

    public String getContent_imgs() {
        return content_imgs;
    }

    public List<TopicImage> getContent_imgs_list() {
        return content_imgs_list;
    }

    public int getCount() {
        return count;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreate_puid() {
        return create_puid;
    }

    /**
     * Returns create_time, not createTime; the two fields are kept apart everywhere in this class.
     */
    public long getCreate_time() {
        return create_time;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public int getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public EditorData getEditorData() {
        return editorData;
    }

    public int getFolderId() {
        return folderId;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public List<TopicFolderAndTopic> getFolders() {
        return folders;
    }

    public Group getGroup() {
        return group;
    }

    public long getId() {
        return id;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public int getIsRepost() {
        return isRepost;
    }

    public LastReply getLastReply() {
        return lastReply;
    }

    /**
     * Shares TopicFolder.LastTopic, so its parcel layout comes from that class.
     */
    public TopicFolder.LastTopic getLastTopic() {
        return lastTopic;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getName() {
        return name;
    }

    public TopicFolderAndTopic getParentFolder() {
        return parentFolder;
    }

    public String getPhoto() {
        return photo;
    }

    public int getPid() {
        return pid;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public List<PrefixItem> getPrefix() {
        return prefix;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public int getRemind() {
        return remind;
    }

    public int getReply_count() {
        return reply_count;
    }

    public ScoreItem getScore() {
        return score;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public int getTop() {
        return top;
    }

    public TopicBody getTopicBody() {
        return topicBody;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAlreadlyRead(int alreadlyRead) {
        this.alreadlyRead = alreadlyRead;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_imgs(String content_imgs) {
        this.content_imgs = content_imgs;
    }

    public void setContent_imgs_list(List<TopicImage> content_imgs_list) {
        this.content_imgs_list = content_imgs_list;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreate_puid(String create_puid) {
        this.create_puid = create_puid;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setCreaterFacility(String createFacility) {
        createrFacility = createFacility;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setEditorData(EditorData editorData) {
        this.editorData = editorData;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    /**
     * Does not set parentFolder on the given children. The link is filled in only when entries are
     * rebuilt from a parcel.
     */
    public void setFolders(List<TopicFolderAndTopic> folders) {
        this.folders = folders;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setIsRepost(int isRepost) {
        this.isRepost = isRepost;
    }

    public void setLastReply(LastReply lastReply) {
        this.lastReply = lastReply;
    }

    public void setLastTopic(TopicFolder.LastTopic lastTopic) {
        this.lastTopic = lastTopic;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Does not add this entry to the parent's folders. writeToParcel leaves the parent out only
     * when that list holds this exact instance; otherwise the whole parent is written as a nested
     * copy.
     */
    public void setParentFolder(TopicFolderAndTopic parentFolder) {
        this.parentFolder = parentFolder;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public void setPrefix(List<PrefixItem> prefix) {
        this.prefix = prefix;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public void setScore(ScoreItem score) {
        this.score = score;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setTopicBody(TopicBody topicBody) {
        this.topicBody = topicBody;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(circleId);
        dest.writeInt(count);
        dest.writeLong(createTime);
        dest.writeString(name);
        dest.writeInt(uid);
        dest.writeLong(lastUpdateTime);
        dest.writeInt(unReadCount);
        dest.writeParcelable(lastTopic, flags);
        dest.writeInt(pid);
        // Each child is written in full through its own writeToParcel. A child whose parentFolder
        // is this instance finds itself in this.folders and writes null for its parent, so this
        // entry is not written again inside its child.
        dest.writeTypedList(folders);
        // contains compares by identity here, because this class does not override equals.
        // Example: with P.folders = [A] and A.parentFolder = P, A writes null. If B.parentFolder =
        // P but P.folders lacks B, P is written in full inside B, together with its own children
        // and parent.
        dest.writeParcelable(parentFolder != null && parentFolder.folders != null
                && parentFolder.folders.contains(this) ? null : parentFolder, flags);
        dest.writeString(folder_uuid);
        dest.writeParcelable(group, flags);
        dest.writeParcelable(topicBody, flags);
        dest.writeInt(choice);
        dest.writeString(content);
        dest.writeString(content_imgs);
        // Pairs with createTypedArrayList(TopicImage.CREATOR) in the constructor.
        dest.writeTypedList(content_imgs_list);
        dest.writeInt(createrId);
        dest.writeString(createrName);
        dest.writeLong(create_time);
        // writeLong matches readLong; writing id as an int would shift every value after it.
        dest.writeLong(id);
        dest.writeInt(isPraise);
        dest.writeParcelable(lastReply, flags);
        dest.writeString(photo);
        dest.writeInt(praise_count);
        dest.writeInt(reply_count);
        dest.writeString(title);
        dest.writeLong(update_time);
        dest.writeParcelable(userAuth, flags);
        dest.writeString(createrFacility);
        dest.writeInt(folderId);
        dest.writeParcelable(circle, flags);
        dest.writeParcelable(score, flags);
        dest.writeInt(top);
        dest.writeInt(isRepost);
        dest.writeInt(type);
        // attachment, then prefix later, are typed lists, rebuilt with Attachment.CREATOR and
        // PrefixItem.CREATOR.
        dest.writeTypedList(attachment);
        dest.writeInt(readPersonCount);
        dest.writeString(shareUrl);
        dest.writeInt(alreadlyRead);
        dest.writeString(uuid);
        dest.writeString(bbsid);
        dest.writeString(create_puid);
        dest.writeInt(remind);
        dest.writeTypedList(prefix);
        dest.writeString(tags);
        // editorData is the last value in the parcel and the last one the constructor reads; new
        // fields appended here must be read there last as well.
        dest.writeParcelable(editorData, flags);
    }
}
