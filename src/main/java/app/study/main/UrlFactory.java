/*
 * Builds request addresses by appending paths and query strings to ApiUrls.LEARN for topic data
 * and to ApiUrls.APPS for web pages. Values are appended as given; only the reply keyword goes
 * through Uri.encode. The attachment pages share attachUrl, which adds the puid of the current
 * account, read at call time.
 */
package app.study.main;

import android.content.Context;
import android.net.Uri;

import com.elnoren.study.account.AccountManager;

import app.net.ApiUrls;

/**
 * The addresses of the topic screens: posting and editing a topic, its body, and the web pages
 * that make a live, vote, question, group or sign-in attachment.
 */
public class UrlFactory {

    public static String addTopicUrl() {
        return ApiUrls.LEARN + "topic/add";
    }

    public static String editTopicUrl() {
        return ApiUrls.LEARN + "topic/edit";
    }

    /**
     * For example, topicBodyUrl("7", "u", "p", 720) gives LEARN +
     * "topic/body?topicId=7&uuid=u&puid=p&maxW=720".
     */
    public static String topicBodyUrl(String topicId, String uuid, String puid, int width) {
        return ApiUrls.LEARN + "topic/body?topicId=" + topicId + "&uuid=" + uuid + "&puid=" + puid + "&maxW=" + width;
    }

    /** The topics of a group, newest first. */
    public static String topicListUrl(String groupId, String bbsid) {
        return ApiUrls.LEARN + "topic/list?groupId=" + groupId + "&bbsid=" + bbsid;
    }

    /** The topic folders of a group. */
    public static String topicFoldersUrl(String groupId, String bbsid) {
        return ApiUrls.LEARN + "topic/folders?groupId=" + groupId + "&bbsid=" + bbsid;
    }

    /** The members of a group. */
    public static String groupMembersUrl(String groupId) {
        return ApiUrls.LEARN + "group/members?groupId=" + groupId;
    }

    /** The body of a topic in the recycle bin. */
    public static String recycledTopicBodyUrl(String dataId) {
        return ApiUrls.LEARN + "topic/recycle/body?dataId=" + dataId;
    }

    /** The topics and folders in the recycle bin of a group. */
    public static String topicRecycleListUrl(String groupId, String bbsid) {
        return ApiUrls.LEARN + "topic/recycle/list?groupId=" + groupId + "&bbsid=" + bbsid;
    }

    /** Puts the topic or folder dataId of the recycle bin back in its group. */
    public static String restoreRecycledUrl(long dataId) {
        return ApiUrls.LEARN + "topic/recycle/restore?dataId=" + dataId;
    }

    /** A page of a topic's replies, those holding keyword where it is not null. */
    public static String topicRepliesUrl(long topicId, String uuid, String keyword) {
        // A null keyword leaves the parameter out entirely; an empty one still adds "&keyword="
        // with nothing after it.
        return ApiUrls.LEARN + "topic/replies?topicId=" + topicId + "&uuid=" + uuid
                + (keyword == null ? "" : "&keyword=" + Uri.encode(keyword));
    }

    /** The page that sends a file from a computer. */
    public static String pcFileUrl() {
        return ApiUrls.APPS + "pcfile";
    }

    public static String liveUrl(Context context, int type) {
        return attachUrl("live", type);
    }

    public static String voteUrl(Context context, int type) {
        return attachUrl("vote", type);
    }

    public static String qaUrl(Context context, int type) {
        return attachUrl("qa", type);
    }

    public static String groupUrl(Context context, int type) {
        return attachUrl("group", type);
    }

    public static String signInUrl(Context context, int type, String bbsid, String groupId) {
        // attachUrl already opens the query with ?type=, so the extra values are joined with &.
        // For type 2 the result ends in "?type=2&puid=...&bbsid=...&groupId=...".
        return attachUrl("signin", type) + "&bbsid=" + bbsid + "&groupId=" + groupId;
    }

    private static String attachUrl(String kind, int type) {
        // Reads the puid of whatever account AccountManager holds at the moment of the call, so
        // the same kind and type can give different addresses after an account change.
        return ApiUrls.APPS + "attach/" + kind + "?type=" + type + "&puid=" + AccountManager.getInstance().getAccount().getPuid();
    }
}
