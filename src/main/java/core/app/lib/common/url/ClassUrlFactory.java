/*
 * Builds addresses in two families. Course-server pages sit under WIDGET and are returned either
 * as format strings for String.format or built at once from arguments. Attendance paths have no
 * host, are relative to another server, are built at once and encode some of their values.
 * Placeholders are filled strictly in the order each method's comment lists, so swapping two
 * arguments silently swaps the query values.
 */
package core.app.lib.common.url;

import com.elnoren.mobile.wifi.bean.ASQueryParams;
import com.elnoren.mobile.wifi.bean.PunchRecord;
import com.google.gson.JsonElement;

import java.util.Map;

import app.common.json.JsonParser;
import app.common.util.StringUtils2;
import app.net.ApiUrls;

/**
 * The addresses of a class's web pages on the course server. Most are format strings that the
 * caller fills with the course id, the class id and the user's ids.
 */
public class ClassUrlFactory {
    /**
     * Every widget page hangs off this prefix, so a change to ApiUrls.COURSE moves all of them
     * together.
     */
    private static final String WIDGET = ApiUrls.COURSE + "widget/";

    /** Course id, class id, puid, uid, role, from. */
    public static String getQuestionUrl() {
        // String.format(getQuestionUrl(), "c1", "k2", "p3", "u4", "1", "app") yields the prefix
        // followed by question?courseId=c1&classId=k2&puid=p3&uid=u4&role=1&from=app.
        return WIDGET + "question?courseId=%s&classId=%s&puid=%s&uid=%s&role=%s&from=%s";
    }

    /** Course id, class id, role, puid, task id, from. */
    public static String getGradeUrl() {
        // Unlike getQuestionUrl, role comes before puid here, and the fifth value is the task id
        // sent as activeId.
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
        // Only two values: extra arguments to String.format are ignored, while missing ones throw
        // MissingFormatArgumentException.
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

    /**
     * Builders that take arguments concatenate them as given with no encoding, so a null becomes
     * the text null in the query.
     */
    public static String getMissionsUrl(String courseId, String clazzId) {
        return WIDGET + "missions?courseId=" + courseId + "&classId=" + clazzId;
    }

    public static String getChatUrl(String clazzId, String puid, String courseId) {
        return WIDGET + "chat?classId=" + clazzId + "&puid=" + puid + "&courseId=" + courseId;
    }

    /** Course id, class id, role, puid, task id, from. */
    public static String getPreemptiveAnswerUrl() {
        // Takes the same six values, in the same order, as getGradeUrl.
        return WIDGET + "preemptiveAnswer?courseId=%s&classId=%s&role=%s&puid=%s&activeId=%s&from=%s";
    }

    /** Course id, class id, puid, uid, role, from. */
    public static String getVoteQuestionUrl() {
        // Takes the same six values, in the same order, as getQuestionUrl.
        return WIDGET + "voteQuestion?courseId=%s&classId=%s&puid=%s&uid=%s&role=%s&from=%s";
    }

    /** Course id. */
    public static String getCourseIntroUrl() {
        return WIDGET + "courseIntro?courseId=%s";
    }

    /** Course id. */
    public static String getTeacherRecordUrl() {
        return WIDGET + "teacherRecord?courseId=%s";
    }

    /** Course id, class id. */
    public static String getStudentRecordUrl() {
        return WIDGET + "studentRecord?courseId=%s&classId=%s";
    }

    /** Course id. */
    public static String getTeacherExamUrl() {
        return WIDGET + "teacherExam?courseId=%s";
    }

    /** Course id, class id. */
    public static String getStudentExamUrl() {
        return WIDGET + "studentExam?courseId=%s&classId=%s";
    }

    /** Lesson id, class id. */
    public static String getOpenClassInfoUrl() {
        // This page names its parameters bsid and clazzId rather than courseId and classId.
        return WIDGET + "openClassInfo?bsid=%s&clazzId=%s";
    }

    /** The materials of the class. */
    public static String getMaterialUrl(String courseId, String clazzId) {
        return WIDGET + "material?courseId=" + courseId + "&classId=" + clazzId;
    }

    /** The page that creates a course. */
    public static String getCreateCourseUrl() {
        // Not under WIDGET: course pages outside the widget path take ApiUrls.COURSE directly.
        return ApiUrls.COURSE + "course/create";
    }

    public static String classUrl(String clazzId, String uid, String courseId) {
        return WIDGET + "class?classId=" + clazzId + "&uid=" + uid + "&courseId=" + courseId;
    }

    /** A page of the class's students by number, from the student after lastId. */
    public static String studentListUrl(String courseId, String clazzId, int groupId, int page, int pageSize, int order,
                                        String lastId) {
        // Paging uses page and lastId together; page 2, size 20, order 1 and lastId s40 end the
        // address in &page=2&pageSize=20&order=1&lastId=s40.
        return ApiUrls.COURSE + "gas/clazzperson?courseid=" + courseId + "&clazzid=" + clazzId + "&groupid=" + groupId
                + "&page=" + page + "&pageSize=" + pageSize + "&order=" + order + "&lastId=" + lastId;
    }

    /** A page of the class's students by score (sortMode), from the student after lastId. */
    public static String sortedStudentListUrl(String courseId, String clazzId, int groupId, int page, int pageSize,
                                              String lastId, int sortMode) {
        // Same paging as studentListUrl, but the sort value replaces order and comes last, after
        // lastId.
        return ApiUrls.COURSE + "gas/clazzperson/sorted?courseid=" + courseId + "&clazzid=" + clazzId + "&groupid=" + groupId
                + "&page=" + page + "&pageSize=" + pageSize + "&lastId=" + lastId + "&sort=" + sortMode;
    }

    public static String studentUrl(String clazzId, String uid) {
        // Needs only the class and user ids; the course is not part of this address.
        return WIDGET + "student?classId=" + clazzId + "&uid=" + uid;
    }

    public static String studentDetailUrl(String clazzId, String courseId, String uid, String from, String ticket) {
        return WIDGET + "student/detail?classId=" + clazzId + "&courseId=" + courseId + "&uid=" + uid + "&from=" + from
                + "&ticket=" + ticket;
    }

    /** Where the new order of a course's chapters is posted. */
    public static String getSaveChapterOrderUrl() {
        return ApiUrls.COURSE + "knowledge/sort";
    }

    /** The attendance rules of the department at the time (relative to the attendance server). */
    public static String buildUrl(ASQueryParams params) {
        // Only the date-time is encoded here; deptId, uid and enc go in as given, and the sign is
        // fixed.
        return "attendance/rules?datetime=" + StringUtils2.encode(params.getDateTime()) + "&deptId=" + params.getDeptId()
                + "&sign=officeApp&uid=" + params.getUid() + "&enc=" + params.getEnc();
    }

    /** The user's punches of the day. */
    public static String buildUrl(String deptId, String uid, String clockinDate, String datetime, String enc) {
        // clockinDate stays raw while datetime is encoded, so a datetime with spaces or colons
        // survives in the query.
        return "attendance/clockin/list?clockinDate=" + clockinDate + "&datetime=" + StringUtils2.encode(datetime)
                + "&deptId=" + deptId + "&sign=officeApp&uid=" + uid + "&enc=" + enc;
    }

    /** The check of whether the Wi-Fi and the place count for the department. */
    public static String buildWifiVerifyUrl(String deptId, String wifiMac, String latLng, String datetime, String enc) {
        // datetime, latLng and wifiMac are encoded; deptId and enc are not.
        return "attendance/wifi/verify?datetime=" + StringUtils2.encode(datetime) + "&deptId=" + deptId + "&latLng="
                + StringUtils2.encode(latLng) + "&sign=officeApp&wifiMac=" + StringUtils2.encode(wifiMac) + "&enc=" + enc;
    }

    /** The punch, each of its fields a query parameter. */
    public static String buildUrl(PunchRecord record, String enc) {
        // sign and enc lead the query, and the record's fields follow in the order its JSON tree
        // gives them.
        StringBuilder url = new StringBuilder("attendance/clockin?sign=officeApp&enc=").append(enc);
        // The record goes through the app's JSON serializer, so each field's JSON name becomes the
        // parameter name; every value must be a single value, because getAsString is taken of it.
        for (Map.Entry<String, JsonElement> field : JsonParser.get().toJsonTree(record).getAsJsonObject().entrySet()) {
            url.append('&').append(field.getKey()).append('=').append(StringUtils2.encode(field.getValue().getAsString()));
        }
        return url.toString();
    }
}
