package core.app.lib.common.url;

import app.net.ApiUrls;

/**
 * The addresses of a class's web pages on the course server. Most are format strings that the
 * caller fills with the course id, the class id and the user's ids.
 */
public class ClassUrlFactory {
    private static final String WIDGET = ApiUrls.COURSE + "widget/";

    /** Course id, class id, puid, uid, role, from. */
    public static String getQuestionUrl() {
        return WIDGET + "question?courseId=%s&classId=%s&puid=%s&uid=%s&role=%s&from=%s";
    }

    /** Course id, class id, role, puid, task id, from. */
    public static String getGradeUrl() {
        return WIDGET + "grade?courseId=%s&classId=%s&role=%s&puid=%s&activeId=%s&from=%s";
    }

    /** Course id, class id, role, puid, task id, from. */
    public static String getAnswerUrl() {
        return WIDGET + "answer?courseId=%s&classId=%s&role=%s&puid=%s&activeId=%s&from=%s";
    }

    /** Course id, class id, role, puid, task id, from. */
    public static String getSelectPersonUrl() {
        return WIDGET + "pick?courseId=%s&classId=%s&role=%s&puid=%s&activeId=%s&from=%s";
    }

    /** Course id, class id, puid, role, from. */
    public static String getSignInUrl() {
        return WIDGET + "sign?courseId=%s&classId=%s&puid=%s&role=%s&from=%s";
    }

    /** Course id, class id. */
    public static String getVoteUrl() {
        return WIDGET + "vote?courseId=%s&classId=%s";
    }

    /** Course id, class id, puid. */
    public static String getTestUrl() {
        return WIDGET + "test?courseId=%s&classId=%s&puid=%s";
    }

    /** Course id, class id, role, puid, task id. */
    public static String getThesisUrl() {
        return WIDGET + "thesis?courseId=%s&classId=%s&role=%s&puid=%s&activeId=%s";
    }

    /** Course id, class id, puid, role. */
    public static String getGroupMissionUrl() {
        return WIDGET + "group?courseId=%s&classId=%s&puid=%s&role=%s";
    }

    /** Course id, class id, puid, role. */
    public static String getInteractiveUrl() {
        return WIDGET + "interact?courseId=%s&classId=%s&puid=%s&role=%s";
    }

    /** Course id, class id, puid, role. */
    public static String getTeachPlanUrl() {
        return WIDGET + "plan?courseId=%s&classId=%s&puid=%s&role=%s";
    }

    public static String getMissionsUrl(String courseId, String clazzId) {
        return WIDGET + "missions?courseId=" + courseId + "&classId=" + clazzId;
    }

    public static String getChatUrl(String clazzId, String puid, String courseId) {
        return WIDGET + "chat?classId=" + clazzId + "&puid=" + puid + "&courseId=" + courseId;
    }
}
