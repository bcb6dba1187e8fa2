/*
 * Holds one topic folder of a circle, with a tree of child folders and a link to its parent, and
 * passes it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * handle the fields in one fixed order, so the two must change together. Children are written
 * through writeFolders, which briefly clears each child's link back to this instance so the parent
 * is not written again from inside its own child list. Equality and hashing use only id, so two
 * instances with the same id match in lists and sets whatever their other fields hold.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TopicFolder implements Parcelable {
    /**
     * The framework uses this, and so does createTypedArrayList when the child list is read, so
     * every nested child is rebuilt through the Parcel constructor.
     */
    public static final Creator<TopicFolder> CREATOR = new Creator<TopicFolder>() {
        @Override
        public TopicFolder createFromParcel(Parcel in) {
            return new TopicFolder(in);
        }

        @Override
        public TopicFolder[] newArray(int size) {
            return new TopicFolder[size];
        }
    };
    /********
     * 在最外层，该字段为圈子的id
     *
     */
    public int circleId;
    /********
     * 包含的主贴数
     */
    public int count;
    /****
     * 创建时间
     */
    public long createTime;
    /*****
     * 该文件夹的ID
     */
    public int id;
    /*****
     * 该文件夹的名称
     */
    public String name;
    /*****
     * 置顶或非置顶的标识
     */
    public int top;
    /*****
     * 创建者id
     */
    public int uid;
    /*****
     * 最新一条主帖更新时间
     */
    public long lastUpdateTime;
    /*****
     * 未读主帖消息数
     */
    public int unReadCount;
    /******
     * 最新一条主帖更新内容
     */
    public LastTopic lastTopic;
    /*****
     * 文件夹级别唯一标示符
     */
    public String folder_uuid;
    /*****
     * 做为每一个folder的index,唯一确定一个项目
     */
    public long dId;
    /*****
     * 父folder信息
     */
    public TopicFolder parentFolder;
    /*****
     * 子folder信息
     */
    public List<TopicFolder> folders;
    public int pid;

    public TopicFolder() {

    }

    /**
     * Only instances of exactly this class can be equal, since getClass is compared rather than
     * using instanceof. Name, children and every other field are ignored, so contains, indexOf and
     * remove on a folder list match by id alone.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || TopicFolder.class != o.getClass()) return false;
        TopicFolder that = (TopicFolder) o;
        return id == that.id;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. A read that is added, dropped or
     * moved here shifts every later value, so, for example, name would be read from where an int
     * was written.
     */
    public TopicFolder(Parcel in) {
        circleId = in.readInt();
        count = in.readInt();
        createTime = in.readLong();
        id = in.readInt();
        name = in.readString();
        top = in.readInt();
        uid = in.readInt();
        lastUpdateTime = in.readLong();
        unReadCount = in.readInt();
        // readParcelable relies on the class name that writeParcelable stores, so a null lastTopic
        // comes back as null.
        lastTopic = in.readParcelable(LastTopic.class.getClassLoader());
        pid = in.readInt();
        // A null child list comes back as null and an empty one as an empty list, because
        // writeTypedList writes -1 for null.
        folders = in.createTypedArrayList(CREATOR);
        // The parent is rebuilt as a new nested instance from the parcel, not as the object the
        // sender held.
        parentFolder = in.readParcelable(TopicFolder.class.getClassLoader());
        folder_uuid = in.readString();
        dId = in.readLong();
    }

    public int getCircleId() {
        return circleId;
    }

    public int getCount() {
        return count;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public List<TopicFolder> getFolders() {
        return folders;
    }

    public int getId() {
        return id;
    }

    public LastTopic getLastTopic() {
        return lastTopic;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getName() {
        return name;
    }

    public TopicFolder getParentFolder() {
        return parentFolder;
    }

    public int getPid() {
        return pid;
    }

    public int getTop() {
        return top;
    }

    public int getUid() {
        return uid;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    /**
     * Alias of getLastUpdateTime; setUpdateTime likewise writes lastUpdateTime.
     */
    public long getUpdateTime() {
        return lastUpdateTime;
    }

    public long getdId() {
        return dId;
    }

    @Override
    public int hashCode() {
        // Hashes only id, to match equals. Objects.hash wraps it in an array, so id 5 gives 31 * 1
        // + 5 = 36.
        return Objects.hash(id);
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    public void setFolders(List<TopicFolder> folders) {
        this.folders = folders;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastTopic(LastTopic lastTopic) {
        this.lastTopic = lastTopic;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentFolder(TopicFolder parentFolder) {
        this.parentFolder = parentFolder;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public void setUpdateTime(long updateTime) {
        lastUpdateTime = updateTime;
    }

    public void setdId(long dId) {
        this.dId = dId;
    }

    /**
     * Summary of the newest topic in a folder, parcelled as four strings; TopicFolderAndTopic also
     * uses it for its lastTopic.
     */
    public static class LastTopic implements Parcelable {
        public static final Creator<LastTopic> CREATOR = new Creator<LastTopic>() {
            @Override
            public LastTopic createFromParcel(Parcel in) {
                return new LastTopic(in);
            }

            @Override
            public LastTopic[] newArray(int size) {
                return new LastTopic[size];
            }
        };
        /******
         * 主帖创建人
         */
        public String createrName;
        /*******
         * 最后更新人的id
         */
        public String lastUpdateUid;
        /*****
         * 主帖内容
         */
        public String topicContent;
        /******
         * 主贴标题
         */
        public String topicTitle;

        public LastTopic(String createrName, String lastUpdateUid, String topicContent,
                String topicTitle) {
            this.createrName = createrName;
            this.lastUpdateUid = lastUpdateUid;
            this.topicContent = topicContent;
            this.topicTitle = topicTitle;
        }

        /**
         * Reads the four strings in the order writeToParcel writes them; null strings survive the
         * round trip.
         */
        public LastTopic(Parcel in) {
            createrName = in.readString();
            lastUpdateUid = in.readString();
            topicContent = in.readString();
            topicTitle = in.readString();
        }

        public String getCreaterName() {
            return createrName;
        }

        public String getLastUpdateUid() {
            return lastUpdateUid;
        }

        public String getTopicContent() {
            return topicContent;
        }

        public String getTopicTitle() {
            return topicTitle;
        }

        public void setCreaterName(String createrName) {
            this.createrName = createrName;
        }

        public void setLastUpdateUid(String lastUpdateUid) {
            this.lastUpdateUid = lastUpdateUid;
        }

        public void setTopicContent(String topicContent) {
            this.topicContent = topicContent;
        }

        public void setTopicTitle(String topicTitle) {
            this.topicTitle = topicTitle;
        }

        public LastTopic() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(createrName);
            dest.writeString(lastUpdateUid);
            dest.writeString(topicContent);
            dest.writeString(topicTitle);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire layout the Parcel constructor reads back. Children are written
        // before the parent, and each nested folder writes its own full subtree.
        dest.writeInt(circleId);
        dest.writeInt(count);
        dest.writeLong(createTime);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(top);
        dest.writeInt(uid);
        dest.writeLong(lastUpdateTime);
        dest.writeInt(unReadCount);
        dest.writeParcelable(lastTopic, flags);
        dest.writeInt(pid);
        writeFolders(dest);
        // The parent is written as a full copy, including its children. If this folder is in that
        // list and still linked to the parent, the parent's writeFolders clears the link while
        // writing it. The nested copy of this folder then carries no parent, and the recursion
        // stops there.
        dest.writeParcelable(parentFolder, flags);
        dest.writeString(folder_uuid);
        dest.writeLong(dId);
    }

    /**
     * Writes the child list. A child's link back to this folder is left out while it is written,
     * so the parent and child do not write each other again.
     */
    private void writeFolders(Parcel dest) {
        // Collects only children whose link is this exact instance, compared with ==. Links to
        // other objects, including copies with the same id, are written unchanged.
        List<TopicFolder> linked = new ArrayList<>();
        if (folders != null) {
            for (TopicFolder child : folders) {
                if (child != null && child.parentFolder == this) {
                    child.parentFolder = null;
                    linked.add(child);
                }
            }
        }
        // The finally block puts the links back even if a child's writeToParcel throws, so a
        // failed write leaves the in-memory tree as it was.
        try {
            dest.writeTypedList(folders);
        } finally {
            for (TopicFolder child : linked) {
                child.parentFolder = this;
            }
        }
    }
}
