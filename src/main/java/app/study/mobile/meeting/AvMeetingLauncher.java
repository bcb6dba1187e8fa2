/*
 * Two paths: joinMeeting parses a page's JSON for the meeting id and enters it through
 * AvMeetingService, while fetchAttachment asks MEETING_URL for a chat's meeting attachment on a
 * new thread. The answer reaches the MeetingCallback on that background thread, so a caller
 * touching views must switch to the main thread.
 */
package app.study.mobile.meeting;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.util.HttpUtils;
import app.common.util.ToastUtils;
import avmeeting.AvMeetingService;
import com.elnoren.mobile.attachment.Attachment;

/**
 * Joins the audio and video meetings that pages and chats name, through the meeting service, and
 * asks the server for the meeting of a chat.
 */
public class AvMeetingLauncher {
    /** Answers {"result": 1, "data": the meeting's attachment}, or {"result": 0, "msg": why}. */
    private static final String MEETING_URL = "https://meeting.example/meeting/attachment";

    /**
     * The parameters are the page's JSON; the meeting is named by "meetingId" (or "meetingID").
     */
    public static void joinMeeting(Context context, String params) {
        try {
            JSONObject object = new JSONObject(params);
            // "meetingId" wins; without it "meetingID" is used, and with neither the id is empty.
            enterMeeting(context, object.optString("meetingId", object.optString("meetingID")));
        } catch (JSONException e) {
            // Malformed JSON is only logged, and no meeting is entered.
            e.printStackTrace();
        }
    }

    /**
     * Asks the server, off the main thread, for the meeting attachment of the chat, which the
     * callback gets; or the callback is told why there is none.
     */
    public static void fetchAttachment(Context context, String chatId, int type, MeetingCallback callback) {
        // Every call starts its own thread, and the callback runs on it.
        new Thread(() -> {
            // The chat id is URL-encoded, e.g. "a b" becomes "a%20b"; the type is appended as is.
            String answer = HttpUtils.get(MEETING_URL + "?chatId=" + Uri.encode(chatId) + "&type=" + type);
            try {
                // String.valueOf turns a null answer into "null", which is not a JSON object, so
                // it lands in the JSONException branch.
                JSONObject object = new JSONObject(String.valueOf(answer));
                JSONObject data = object.optJSONObject("data");
                // Success needs both "result" 1 and an object under "data"; anything else reports
                // "msg", which is empty when absent.
                if (object.optInt("result") == 1 && data != null) {
                    callback.onSuccess(Attachment.getAttachmentFromJson(data.toString()));
                } else {
                    callback.onError(object.optString("msg"));
                }
            } catch (JSONException e) {
                // Unparseable answers report a fixed message instead of the server's.
                callback.onError("会议服务暂不可用");
            }
        }).start();
    }

    public static void enterMeeting(Context context, String meetingId) {
        // The toast shows only when the service reports the join succeeded.
        if (AvMeetingService.join(meetingId)) {
            ToastUtils.show(context, "已加入会议 " + meetingId);
        }
    }
}
