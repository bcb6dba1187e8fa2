/*
 * Stand-in for the audio and video meeting service (its SDK and its servers), which can't be had
 * here. Joining a meeting by its number puts the user in it at once, with no sound or picture
 * carried; the recording of the meeting that the user is in is started, paused, resumed and
 * stopped there.
 */
package avmeeting;

public final class AvMeetingService {
    private static String meetingId;
    private static int recordState;

    private AvMeetingService() {
    }

    /** Joins the meeting, leaving the one before; false when no meeting is named. */
    public static boolean join(String meetingId) {
        if (meetingId == null || meetingId.isEmpty()) {
            return false;
        }
        AvMeetingService.meetingId = meetingId;
        recordState = 0;
        return true;
    }

    /** The meeting the user is in, or null. */
    public static String getMeetingId() {
        return meetingId;
    }

    /** Sets the recording of the user's meeting to state (0 off, 1 on, 2 paused). */
    public static void setRecordState(int state) {
        recordState = state;
    }

    public static int getRecordState() {
        return recordState;
    }
}
