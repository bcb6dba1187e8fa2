/*
 * Collects the values for posting or editing a topic through setters, and toForm turns them into
 * request form fields. Unset strings are left out and maxW counts as unset at 0, but remind is
 * always sent. files, the list of local images, never goes into the form; only filesUrl, the
 * joined URLs, does. Because of this, whatever fills filesUrl must do so before toForm is called.
 */
package com.elnoren.mobile.group;

import com.fanzhou.common.AlbumItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What posting or editing a topic sends: the group, the user, the text, the image URLs joined by
 * ';', the attachments as JSON, and the local images that are uploaded first.
 */
public class TopicUploadParam {
    private String circleId;
    private String groupBBSId;
    private String puid;
    private String uid;
    private String topicId;
    /**
     * Zero means no width limit: toForm leaves it out instead of sending "0".
     */
    private int maxW;
    private String uuid;
    private String tags;
    private String title;
    private String content;
    private List<AlbumItem> files;
    private String filesUrl;
    private String folder_uuid;
    private String folderId;
    private String attachment;
    /**
     * Defaults to 0, and toForm always sends it, so a request without setRemind carries remind=0.
     */
    private int remind;

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setGroupBBSId(String groupBBSId) {
        this.groupBBSId = groupBBSId;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setMaxW(int maxW) {
        this.maxW = maxW;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<AlbumItem> getFiles() {
        return files;
    }

    public void setFiles(List<AlbumItem> files) {
        this.files = files;
    }

    public String getFilesUrl() {
        return filesUrl;
    }

    public void setFilesUrl(String filesUrl) {
        this.filesUrl = filesUrl;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    /** The form fields of the request; unset values are left out. */
    public Map<String, String> toForm() {
        // LinkedHashMap keeps the order of the put calls, so the fields come out in the order
        // listed below.
        Map<String, String> form = new LinkedHashMap<>();
        put(form, "circleId", circleId);
        // The form key "bbsid" differs from the field name groupBBSId, so keep both in step when
        // renaming either.
        put(form, "bbsid", groupBBSId);
        put(form, "puid", puid);
        put(form, "uid", uid);
        put(form, "topicId", topicId);
        // For example, maxW 720 is sent as "720", while maxW 0 is turned into null and skipped.
        put(form, "maxW", maxW == 0 ? null : String.valueOf(maxW));
        put(form, "uuid", uuid);
        put(form, "tags", tags);
        put(form, "title", title);
        put(form, "content", content);
        // Only the joined URLs are sent; the local files list is not part of the form.
        put(form, "files_url", filesUrl);
        put(form, "folder_uuid", folder_uuid);
        put(form, "folderId", folderId);
        put(form, "attachment", attachment);
        // String.valueOf never gives null, so this key is always present.
        put(form, "remind", String.valueOf(remind));
        return form;
    }

    private static void put(Map<String, String> form, String key, String value) {
        // Only null is skipped; an empty string "" is still sent as an empty field.
        if (value != null) {
            form.put(key, value);
        }
    }
}
