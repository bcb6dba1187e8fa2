/*
 * Builds the app's request addresses: each builder joins a host constant with a path and, through
 * url(), a query of encoded values, and forServer can later move a finished address onto one
 * configured server. None of the builders call forServer, so their results keep the original hosts
 * until passed to it. The builders and forServer share no state, and forServer reads the system
 * property on every call. POST form fields are built separately by buildRequestParams as
 * name-value pairs. The string constants with %s or %d are templates for String.format rather than
 * finished addresses.
 */
package app.net;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The addresses of the app's server. Every request of the app passes through {@link #forServer},
 * so that one setting, the system property {@link #SERVER_PROPERTY}, sends them all to another
 * server that tells the original hosts apart by the first path segment.
 */
public class ApiUrls {

    /** System property naming the server that takes every request in place of the original hosts. */
    public static final String SERVER_PROPERTY = "elnoren.server";

    /**
     * Each host ends in a slash, so every path below is appended without a leading one; forServer
     * keeps the host text after the scheme as the first path segment on the configured server.
     */
    public static final String LEARN = "https://learn.example/";
    public static final String NOTE = "https://note.example/";
    public static final String DISK = "https://disk.example/";
    public static final String APPS = "https://apps.campus-app.example/";
    public static final String NOTICE = "https://notice.app.example/";
    public static final String COURSE = "https://mobilelearn.example/";
    public static final String RESOURCE = "https://mooc1-api.example/";
    public static final String PORTAL = "https://m.portal.example/";
    public static final String SEARCH = "https://search.example/";

    /**
     * These are String.format templates: %s takes any value and %d needs an integer type, or
     * format throws IllegalFormatConversionException. Values filled in by format are not
     * URL-encoded anywhere in this class.
     */
    public static final String canUploadUrl = SEARCH + "posters/canUpload";
    public static final String canUploadLengthUrl = SEARCH + "posters/canUpload?length=%s";
    public static final String sendCheckCodeUrl = SEARCH + "posters/sendCheckCode?phone=%s";
    public static final String searchPostersUrl = SEARCH + "posters/search?page=%d&pageSize=%d&keyword=%s";
    public static final String superPostersUrl = SEARCH + "posters/super?page=%d&pageSize=%d";
    public static final String newPostersUrl = SEARCH + "posters/new?page=%d&pageSize=%d";
    public static final String delMyPosterUrl = SEARCH + "posters/my/delete?id=%s";
    public static final String myPostersUrl = SEARCH + "posters/my?page=%d&pageSize=%d";
    public static final String addGoodPosterUrl = SEARCH + "posters/good?id=%s";
    public static final String describeUrl = SEARCH + "posters/describe";
    public static final String rewardsUrl = SEARCH + "posters/rewards";
    public static final String uploadPosterUrl = SEARCH + "posters/upload";
    /**
     * Unlike the poster templates above, this one is on the APPS host and takes four %s values in
     * the order content, email, phone, name.
     */
    public static final String feedbackUrl = APPS + "feedback?content=%s&email=%s&phone=%s&name=%s";

    /**
     * Returns the address a request for url goes to: url itself, or, when the system property
     * {@link #SERVER_PROPERTY} names a server, that server followed by url's host, path and query
     * (https://note.example/a?b=1 becomes SERVER/note.example/a?b=1).
     */
    public static String forServer(String url) {
        // Read on every call with an empty default, so an unset property and an empty one both
        // mean no rewriting, and a change made at run time applies from the next call.
        String server = System.getProperty(SERVER_PROPERTY, "");
        // The startsWith(server) test keeps an address already on the configured server from being
        // rewritten again, so calling forServer twice gives the same result as calling it once; a
        // null url comes back as null.
        if (server.isEmpty() || url == null || url.startsWith(server)) {
            return url;
        }
        // For a url starting with https the separator is found at index 5, so substring(8) keeps
        // everything after the scheme; for http it is at 4 and substring(7) is kept.
        int scheme = url.indexOf("://");
        // A url with no scheme separator, or whose scheme does not start with http, is returned
        // unchanged.
        if (scheme < 0 || !url.startsWith("http")) {
            return url;
        }
        // A slash is added only when the server lacks one, so a server set with or without a
        // trailing slash gives the same join, with exactly one slash before the host.
        return (server.endsWith("/") ? server : server + "/") + url.substring(scheme + 3);
    }

    /** Builds base followed by the query of names and values; a null value is left out. */
    private static String url(String base, Object... namesAndValues) {
        StringBuilder url = new StringBuilder(base);
        // A base that already has a query, such as an address from another builder, gets its first
        // new pair after '&' instead of a second '?'.
        char separator = base.contains("?") ? '&' : '?';
        // Pairs are read two at a time; an odd trailing name has no value and is ignored, and an
        // empty array returns base unchanged.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            // Skipping a null keeps its name out entirely, and the separator is not spent:
            // url(base, "a", null, "b", 2) gives base?b=2.
            if (namesAndValues[i + 1] == null) {
                continue;
            }
            // Only the value is encoded; names go in as written. String.valueOf turns ints, longs
            // and lists into text first, and URLEncoder writes a space as '+', so keyword "a b"
            // becomes keyword=a+b.
            url.append(separator).append(namesAndValues[i]).append('=').append(encode(String.valueOf(namesAndValues[i + 1])));
            separator = '&';
        }
        return url.toString();
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the catch only satisfies the checked
     * exception; if it ran, the value would be returned unencoded.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** Pairs each name with the value at the same index, as form fields of a POST. */
    public static ArrayList<NameValuePair> buildRequestParams(String[] names, Object[] values) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        // Stops at the shorter array, so three names with two values give two pairs and the third
        // name is dropped.
        for (int i = 0; i < names.length && i < values.length; i++) {
            // A null value becomes an empty string here, so the field is still sent; url() instead
            // leaves a null pair out of a query.
            params.add(new BasicNameValuePair(names[i], values[i] == null ? "" : String.valueOf(values[i])));
        }
        return params;
    }

    // Groups and chat

    public static String getContactsUrl() {
        return LEARN + "contacts/persons";
    }

    public static String buildCreateGroupUrl(String creater, String puid, String pid, String bbsid, String pwd, String orgtype) {
        // Every argument is optional: a null one is left out of the query rather than sent empty.
        return url(LEARN + "group/create", "creater", creater, "puid", puid, "pid", pid, "bbsid", bbsid, "pwd", pwd, "orgtype", orgtype);
    }

    public static String buildCreateDeptGroupUrl(String creatorid, String pwid, String deptId, String orgtype, String pics) {
        return url(LEARN + "group/createByDept", "creatorid", creatorid, "pwid", pwid, "deptId", deptId, "orgtype", orgtype, "pics", pics);
    }

    public static String buildCreateDeptGroupUrlWithType(String creatorid, String pwid, String deptId, String orgtype, String pics, String ext) {
        // Uses the address built above as its base. That base usually already has a query, so ext
        // follows with '&'; if all five values are null it has no '?', and ext takes the '?'.
        return url(buildCreateDeptGroupUrl(creatorid, pwid, deptId, orgtype, pics), "ext", ext);
    }

    public static String buildInviteCodeUrl(String groupId, String param, List<String> pics, int type) {
        // pics goes through String.valueOf, so the list's text form is encoded as one value. type
        // is an int, so it is always present.
        return url(LEARN + "group/inviteCode", "groupId", groupId, "param", param, "pics", pics, "type", type);
    }

    public static String buildGroupUrl(String creater, String fresher) {
        return url(LEARN + "group/createGroup", "creater", creater, "fresher", fresher);
    }

    public static String buildCreateOrJoinUrl(boolean isCreate, String groupCode) {
        // With isCreate false this returns the same address as buildJoinByCodeUrl(groupCode).
        return url(LEARN + (isCreate ? "group/createByCode" : "group/joinByCode"), "code", groupCode);
    }

    public static String buildJoinByCodeUrl(String groupCode) {
        return url(LEARN + "group/joinByCode", "code", groupCode);
    }

    public static String buildGroupMemberUrl(boolean isClassChat, String groupId, String puids) {
        // The flag chooses only the path; the query names are the same for class chats and groups.
        return url(LEARN + (isClassChat ? "clazz/chat/removeMembers" : "group/removeMembers"), "groupId", groupId, "puids", puids);
    }

    public static String getChatApiUrl(int type, String to, String msgId, String iconUrl) {
        // The icon's address goes under the query name icon, with its colon and slashes encoded by
        // url().
        return url(LEARN + "chat/message", "type", type, "to", to, "msgId", msgId, "icon", iconUrl);
    }

    public static String getGroupCategoryUrl(Context context) {
        return LEARN + "group/categories";
    }

    public static String getSearchGroupUrl(String keyword) {
        return url(LEARN + "group/search", "keyword", keyword);
    }

    public static String getGroupInviteUrl() {
        return LEARN + "group/invite";
    }

    /** Where a report of a group chat or a note goes; the first commit names no address for it. */
    public static String getGroupReportUrl() {
        return LEARN + "group/report";
    }

    public static String getGroupInfoUrl(String groupId, String bbsId, String puid, int maxW) {
        // maxW is an int, so it is always in the query, even when 0, while null string values are
        // dropped.
        return url(LEARN + "group/info", "groupId", groupId, "bbsid", bbsId, "puid", puid, "maxW", maxW);
    }

    /** Where an invitation code is checked, with the pairs as its query. */
    public static String getValidateInviteCodeUrl(List<NameValuePair> params) {
        // Unlike url(), every pair is appended in list order with no check for null values. The
        // '?' test runs on the text built so far, so the first pair gets '?' and the rest '&'. An
        // empty list gives the bare path.
        StringBuilder url = new StringBuilder(LEARN + "group/validateInviteCode");
        for (NameValuePair pair : params) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(pair.getName()).append('=').append(encode(pair.getValue()));
        }
        return url.toString();
    }

    public static String getReplyPositionUrl(String uid, int replyId) {
        return url(LEARN + "topic/replyPosition", "uid", uid, "replyId", replyId);
    }

    /** Where a new topic goes, with the pairs as its query. */
    public static String getAddTopicUrl(List<NameValuePair> params) {
        // Builds its query the same way as getValidateInviteCodeUrl, pair by pair in list order.
        StringBuilder url = new StringBuilder(LEARN + "topic/add");
        for (NameValuePair pair : params) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(pair.getName()).append('=').append(encode(pair.getValue()));
        }
        return url.toString();
    }

    public static String getPreviewInfoUrl() {
        return LEARN + "topic/image/preview";
    }

    public static String getRotateUrl() {
        return LEARN + "topic/image/rotate";
    }

    public static String getMoveUrl() {
        return LEARN + "topic/image/move";
    }

    public static String getZoomUrl() {
        return LEARN + "topic/image/zoom";
    }

    // Contacts

    public static String teamDeptUrl(Context context) {
        return LEARN + "contacts/team/depts";
    }

    public static String multipleUnitsUrl() {
        return LEARN + "contacts/units";
    }

    public static String unitDeptUrl(Context context, String unitId, String deptMd5) {
        // deptMd5 is sent under the query name md5.
        return url(LEARN + "contacts/unit/depts", "unitId", unitId, "md5", deptMd5);
    }

    public static String teamDeptUpdateUrl(Context context, String deptMd5) {
        return url(LEARN + "contacts/team/depts/update", "md5", deptMd5);
    }

    public static String unitPersonsUrl(Context context, String type, String keyword, String puid, String deptId, String unitId,
                                        String lastGetTime, String pageSize, String lastValue) {
        // All eight values are strings, so any null one is left out; pageSize is text here, while
        // the update builders below take it as an int.
        return url(LEARN + "contacts/unit/persons", "type", type, "keyword", keyword, "puid", puid, "deptId", deptId,
                "unitId", unitId, "lastGetTime", lastGetTime, "pageSize", pageSize, "lastValue", lastValue);
    }

    public static String incrementalUpdatesUrl(Context context, String unitId, int pageSize, long lastGetTime, String lastAuxValue) {
        // lastGetTime is a long and always sent, so a call passing 0 asks with lastGetTime=0;
        // lastAuxValue is left out when null.
        return url(LEARN + "contacts/unit/updates", "unitId", unitId, "pageSize", pageSize, "lastGetTime", lastGetTime, "lastAuxValue", lastAuxValue);
    }

    public static String allPersonsDeptsUrl(Context context, String unitId, int pageSize, long lastGetTime, String lastAuxValue) {
        return url(LEARN + "contacts/unit/personsDepts", "unitId", unitId, "pageSize", pageSize, "lastGetTime", lastGetTime, "lastAuxValue", lastAuxValue);
    }

    public static String getInvitedUsersUrl(String uid, int page, int pageSize) {
        // Uses the APPS host, not LEARN as the contacts builders above do.
        return url(APPS + "invite/users", "uid", uid, "page", page, "pageSize", pageSize);
    }

    // Notes

    public static String getPraiseUrl(String uuid) {
        // The uuid form praises a reply; the overload below that takes a Context and a cid praises
        // the note itself.
        return url(NOTE + "reply/praise", "uuid", uuid);
    }

    public static String getCancelPraiseUrl(String uuid) {
        return url(NOTE + "reply/cancelPraise", "uuid", uuid);
    }

    public static String getPraiseUrl(Context context, String cid) {
        return url(NOTE + "note/praise", "cid", cid);
    }

    public static String getCancelPraiseUrl(Context context, String cid) {
        return url(NOTE + "note/cancelPraise", "cid", cid);
    }

    public static String getDeleteReplyUrl(String uuid) {
        return url(NOTE + "reply/delete", "uuid", uuid);
    }

    public static String getReplyUrl(String uid, String type, String noteId, int page, int pageSize) {
        return url(NOTE + "reply/list", "uid", uid, "type", type, "noteId", noteId, "page", page, "pageSize", pageSize);
    }

    public static String getNoteDetailUrl(Context context, String noteId) {
        // noteId is sent under the query name cid, the same name the note praise builders use.
        return url(NOTE + "note/detail", "cid", noteId);
    }

    public static String getNoteHeaderUrl(String puid, int contentType, String extra, String cid) {
        return url(NOTE + "note/header", "puid", puid, "contentType", contentType, "extra", extra, "cid", cid);
    }

    public static String getReplyListUrl(Context context, String cid, int page, int pageSize, int order, int maxW) {
        // page, pageSize, order and maxW are ints and always sent; only a null cid is left out.
        return url(NOTE + "note/replies", "cid", cid, "page", page, "pageSize", pageSize, "order", order, "maxW", maxW);
    }

    public static String getNoteBookUrl(String type, String albumId) {
        return url(NOTE + "notebook", "type", type, "albumId", albumId);
    }

    public static String getRewardUrl() {
        return NOTE + "note/reward";
    }

    public static String getRewardListUrl(String uid, int category, String sid, int page, int pageSize) {
        return url(NOTE + "reward/list", "uid", uid, "category", category, "sid", sid, "page", page, "pageSize", pageSize);
    }

    /** The rich-text editor page of notes. */
    public static String getNoteEditorUrl() {
        return NOTE + "editor/editor.html";
    }

    /** Where a note is saved (sync) or published (submit) as JSON. */
    public static String getNoteSaveUrl() {
        return NOTE + "note/save";
    }

    public static String getNoteSubmitUrl() {
        return NOTE + "note/submit";
    }

    public static String getRedPacketAttachUrl() {
        return NOTE + "redpacket/attach";
    }

    public static String getRedPacketStatusUrl(String id) {
        return url(NOTE + "redpacket/status", "id", id);
    }

    // Upload and cloud disk

    public static String getCrcCheckUrl(String puid, String crc, String token) {
        // The token goes under the query name _token, and a null puid, crc or token is left out
        // rather than sent empty.
        return url(DISK + "upload/crc", "puid", puid, "crc", crc, "_token", token);
    }

    public static String getUploadUrl() {
        return DISK + "upload";
    }

    public static String getFileCheckUrl(String puid, String crc, String token) {
        return url(DISK + "upload/check", "puid", puid, "crc", crc, "_token", token);
    }

    public static String getUploadTokenUrl() {
        return DISK + "upload/token";
    }

    public static String getUnitUploadUrl(String folderId, int size, String fid) {
        // size is an int and always present; folderId and fid are dropped when null.
        return url(DISK + "unit/upload", "folderId", folderId, "size", size, "fid", fid);
    }

    public static String getShareUploadUrl(String resid, String shareid, int size) {
        return url(DISK + "share/upload", "resid", resid, "shareid", shareid, "size", size);
    }

    public static String getPersonalUploadUrl(String folderId, int size) {
        return url(DISK + "personal/upload", "folderId", folderId, "size", size);
    }

    public static String getLocalFileUrl(String folderId, int size) {
        return url(DISK + "local/files", "folderId", folderId, "size", size);
    }

    public static String getPcUploadUrl(int size) {
        return url(DISK + "pc/upload", "size", size);
    }

    public static String getPptViewerUrl() {
        return DISK + "ppt/viewer";
    }

    // Push clients

    public static String addClientUrl(String puid, String fid, String clientType, String token) {
        // addClientUrl and cancelClientUrl differ only in path and take the same four values under
        // the same names.
        return url(APPS + "push/addClient", "puid", puid, "fid", fid, "clientType", clientType, "token", token);
    }

    public static String cancelClientUrl(String puid, String fid, String clientType, String token) {
        return url(APPS + "push/cancelClient", "puid", puid, "fid", fid, "clientType", clientType, "token", token);
    }

    // Notices

    public static String getNoticePublishUrl(String puid, String tocircles, String uuid) {
        return url(NOTICE + "notice/publish", "puid", puid, "tocircles", tocircles, "uuid", uuid);
    }

    public static String getPraiseUsersUrl(Context context, String noticeId, String lastValue, int pageSize, int page) {
        return url(NOTICE + "notice/praiseUsers", "noticeId", noticeId, "lastValue", lastValue, "pageSize", pageSize, "page", page);
    }

    public static String buildPublishUrl(Context context, int start, String content, String attachment, int type) {
        // start and type are ints and always sent; content is URL-encoded by url(), so text with
        // spaces or '&' stays a single value.
        return url(NOTICE + "topic/discussion/publish", "start", start, "content", content, "attachment", attachment, "type", type);
    }

    public static String getSignInUrl(Context context, int type) {
        // These activity builders use the COURSE host, unlike the notice builders above.
        return url(COURSE + "active/signIn", "type", type);
    }

    public static String getQaUrl(Context context, int type) {
        return url(COURSE + "active/qa", "type", type);
    }

    public static String getPreemptiveAnswerUrl(Context context, int type) {
        return url(COURSE + "active/preemptiveAnswer", "type", type);
    }

    // Courses and classes

    public static String getOneKeyOperationUrl() {
        return COURSE + "oneKey/operate";
    }

    public static String getChapterDetailUrl(String courseId, String knowledgeId) {
        return url(COURSE + "knowledge/detail", "courseId", courseId, "knowledgeId", knowledgeId);
    }

    public static String getTeachPlanUrl() {
        return COURSE + "teachPlan/time";
    }

    public static String getTeachPlanUrl(String courseId, String teachPlanId) {
        return url(COURSE + "teachPlan", "courseId", courseId, "teachPlanId", teachPlanId);
    }

    public static String getCourseTeachPlanUrl(String courseId) {
        return url(COURSE + "teachPlan/course", "courseId", courseId);
    }

    public static String getClassTeachPlanUrl(String classId) {
        return url(COURSE + "teachPlan/class", "classId", classId);
    }

    public static String getClazzInfoUrl(Context context, String classId) {
        return url(COURSE + "clazz/info", "classId", classId);
    }

    public static String getClazzRoleUrl(Context context, String classId) {
        return url(COURSE + "clazz/role", "classId", classId);
    }

    public static String getSyncFlowDataUrl(int userType, int pageNumber, int dataType, String helpPass) {
        // Query names differ from parameter names: pageNumber goes as page and dataType as type.
        return url(COURSE + "sync/flowData", "userType", userType, "page", pageNumber, "type", dataType, "helpPass", helpPass);
    }

    public static String getSyncCreateUrl() {
        return COURSE + "sync/create";
    }

    public static String getSyncJoinUrl(String code) {
        return url(COURSE + "sync/join", "code", code);
    }

    public static String getSyncStopUrl(String syncCode) {
        return url(COURSE + "sync/stop", "syncCode", syncCode);
    }

    public static String getSyncPptListUrl(String syncCode, int page) {
        return url(COURSE + "sync/pptList", "syncCode", syncCode, "page", page);
    }

    /** Where a message of the given type (a picture's address) is sent to a user of a synced class. */
    public static String getSyncMessageUrl() {
        return COURSE + "sync/message";
    }

    /** Where an item of a note is posted to the class of a sync code. */
    public static String getSyncUploadUrl() {
        return COURSE + "sync/upload";
    }

    public static String getSyncPublishQuestionUrl(String helpPass, int questionType, String answer, String questionNo) {
        // questionType is sent under the name type, and questionNo is left out when null.
        return url(COURSE + "sync/publishQuestion", "helpPass", helpPass, "type", questionType, "answer", answer, "questionNo", questionNo);
    }

    public static String getSyncStopQuestionUrl(String helpPass, String questionCode) {
        return url(COURSE + "sync/stopQuestion", "helpPass", helpPass, "questionCode", questionCode);
    }

    public static String getSyncPptUrl(Context context, String classId, String courseId) {
        return url(COURSE + "clazz/syncPpt", "classId", classId, "courseId", courseId);
    }

    public static String getActiveListUrl(String chatId, int type) {
        return url(COURSE + "active/list", "chatId", chatId, "type", type);
    }

    public static String qrCodeUrl(String classId) {
        return url(COURSE + "clazz/qrcode/manage", "classId", classId);
    }

    public static String getQrCodeUrl(String classId) {
        return url(COURSE + "clazz/qrcode", "classId", classId);
    }

    public static String getClazzPageUrl(String classId) {
        return url(COURSE + "clazz/page", "classId", classId);
    }

    public static String getLiveUrl(String courseId, String classId, String puid, int type) {
        return url(COURSE + "clazz/live", "courseId", courseId, "classId", classId, "puid", puid, "type", type);
    }

    public static String getFeedbackUrl(String courseId, String classId, String puid) {
        return url(COURSE + "clazz/feedback", "courseId", courseId, "classId", classId, "puid", puid);
    }

    public static String getTimerUrl(String courseId, String classId) {
        return url(COURSE + "clazz/timer", "courseId", courseId, "classId", classId);
    }

    public static String getPageBUrl(Context context) {
        // This is the only chat page builder without a type query.
        return COURSE + "chat/pageB";
    }

    public static String getPageCUrl(Context context, int type) {
        return url(COURSE + "chat/pageC", "type", type);
    }

    public static String getPageDUrl(Context context, int type) {
        return url(COURSE + "chat/pageD", "type", type);
    }

    public static String getPageFUrl(Context context, int type) {
        return url(COURSE + "chat/pageF", "type", type);
    }

    public static String getPageHUrl(Context context, int type) {
        return url(COURSE + "chat/pageH", "type", type);
    }

    public static String getPageIUrl(Context context, int type) {
        return url(COURSE + "chat/pageI", "type", type);
    }

    public static String getPageJUrl(Context context, int type) {
        return url(COURSE + "chat/pageJ", "type", type);
    }

    public static String getLiveReviewUrl(String streamName) {
        // Uses a literal host that is none of the constants above.
        return url("https://live.example/review", "streamName", streamName);
    }

    // Resources and subjects

    public static String getUrl(String name) {
        // name is joined with no encoding, so a name holding '/' or '?' extends the path or starts
        // a query.
        return RESOURCE + "subject/" + name;
    }

    public static String getResourceUploadUrl(String uid, String puid, String cfid, String sourceId) {
        return url(RESOURCE + "resource/upload", "uid", uid, "puid", puid, "cfid", cfid, "sourceId", sourceId);
    }

    public static String getSubjectUrl(String courseId) {
        return url(RESOURCE + "subject/list", "courseId", courseId);
    }

    public static String getCourseMarketUrl() {
        return RESOURCE + "course/market";
    }

    public static String getAddChapterUrl() {
        return RESOURCE + "subject/addChapter";
    }

    public static String getFolderUrl(Context context, long folderId) {
        // folderId is a long and always in the query.
        return url(RESOURCE + "subscription/folder", "folderId", folderId);
    }

    /** The subscriptions of the user whose names hold the keyword. */
    public static String getSubscriptionSearchUrl(String uid, String puid, String keyword) {
        return url(RESOURCE + "subscription/search", "uid", uid, "puid", puid, "keyword", keyword);
    }

    /** The user's resources whose names hold the keyword. */
    public static String getResourceSearchUrl(String puid, String keyword) {
        return url(RESOURCE + "resource/search", "puid", puid, "keyword", keyword);
    }

    // Web pages

    public static String getWebAppUrl() {
        return PORTAL + "webapp";
    }

    public static String getReadTimeUrl() {
        return PORTAL + "readTime";
    }

    public static String getReportUrl(int type, String puid, String content, String time, String enc) {
        // Uses the APPS host; type is always sent, and a null time or enc is left out.
        return url(APPS + "report", "type", type, "puid", puid, "content", content, "time", time, "enc", enc);
    }

    /** A contact person's information by uid. */
    public static String personInfoUrl(String uid) {
        // Same stem as getContactsUrl but a single person, chosen by the uid query value.
        return url(LEARN + "contacts/person", "uid", uid);
    }
}
