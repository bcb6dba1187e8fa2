/*
 * Applies one action from a JSON object to the record state of the current meeting. The state is
 * read fresh from AvMeetingService on every call, moved by a small table of allowed transitions,
 * and written back. The field only mirrors the last value handled.
 */
package app.meeting.record.action;

import android.content.Context;

import org.json.JSONObject;

import app.common.util.ToastUtils;
import avmeeting.AvMeetingService;

/**
 * Carries out the meeting-record actions that a page sends ("start", "pause", "resume", "stop")
 * on the recording of the meeting the user is in, and keeps the state they leave.
 */
public class MeetingRecordManager {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_PAUSED = 2;

    private static final MeetingRecordManager INSTANCE = new MeetingRecordManager();

    private int state = STATE_IDLE;

    public static MeetingRecordManager getInstance() {
        return INSTANCE;
    }

    public void handleActions(Context context, JSONObject actions) {
        // optString gives "" for a missing key. That matches no action, so the state read below is
        // written back unchanged.
        String action = actions.optString("action");
        // What is recorded is the meeting that the user is in, from the state it stands in.
        if (AvMeetingService.getMeetingId() == null) {
            // Returns before reading or writing any state when there is no meeting id.
            ToastUtils.show(context, "未加入会议");
            return;
        }
        // The service's value overrides the field, so a change made elsewhere is picked up before
        // any transition.
        state = AvMeetingService.getRecordState();
        // The allowed moves are: start from idle, pause from recording, resume from paused, and
        // stop from any non-idle state. An action that fits no move, such as pause while paused,
        // keeps the state as read.
        if ("start".equals(action) && state == STATE_IDLE) {
            state = STATE_RECORDING;
            ToastUtils.show(context, "会议录制已开始");
        } else if ("pause".equals(action) && state == STATE_RECORDING) {
            state = STATE_PAUSED;
        } else if ("resume".equals(action) && state == STATE_PAUSED) {
            state = STATE_RECORDING;
        } else if ("stop".equals(action) && state != STATE_IDLE) {
            state = STATE_IDLE;
            ToastUtils.show(context, "会议录制已结束");
        }
        // Written even when nothing changed.
        AvMeetingService.setRecordState(state);
    }
}
