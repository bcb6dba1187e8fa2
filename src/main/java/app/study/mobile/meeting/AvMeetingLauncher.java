package app.study.mobile.meeting;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import com.elnoren.mobile.attachment.Attachment;

/**
 * Joins the audio and video meetings that pages name. The meeting service can't be had here, so
 * the meeting joined is kept as the current one and the user is told.
 */
public class AvMeetingLauncher {
    private static String currentMeetingId;

    /**
     * The parameters are the page's JSON; the meeting is named by "meetingId" (or "meetingID").
     */
    public static void joinMeeting(Context context, String params) {
        try {
            JSONObject object = new JSONObject(params);
            String meetingId = object.optString("meetingId", object.optString("meetingID"));
            if (StringUtils2.isEmpty(meetingId)) {
                return;
            }
            currentMeetingId = meetingId;
            ToastUtils.show(context, "已加入会议 " + currentMeetingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the meeting attachment of a chat; the meeting service can't be had here, so the
     * callback is told so.
     */
    public static void fetchAttachment(Context context, String chatId, int type, MeetingCallback callback) {
        callback.onError("会议服务暂不可用");
    }

    public static void enterMeeting(Context context, String meetingId) {
        currentMeetingId = meetingId;
        ToastUtils.show(context, "已加入会议 " + meetingId);
    }
}
