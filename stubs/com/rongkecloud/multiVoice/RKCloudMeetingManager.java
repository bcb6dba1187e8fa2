/*
 * Stand-in for the RKCloud meeting SDK's (not served) meeting manager: a dialled meeting is
 * connected at once (call state 3) when the SDK is up and a room is named, else ended (4);
 * hanging up ends it (4). No sound is carried.
 */
package com.rongkecloud.multiVoice;

import com.rongkecloud.multiVoice.interfaces.RKCloudMeetingStateCallBack;
import com.rongkecloud.sdkbase.RKCloud;

public class RKCloudMeetingManager {
    public static final int CALL_STATE_CONNECTED = 3;
    public static final int CALL_STATE_ENDED = 4;
    /** The reason given when the SDK is not up or no room is named. */
    public static final int REASON_FAILED = 1;

    private String roomId;
    private RKCloudMeetingStateCallBack callBack;

    public void dial(String roomId, RKCloudMeetingRole role, RKCloudMeetingType type, RKCloudVMRslType rslType,
                     RKCloudMeetingStateCallBack callBack) {
        if (!RKCloud.isSDKInitSuccess() || !RKCloudMeeting.isInitialized() || roomId == null || roomId.isEmpty()) {
            callBack.onCallStateCallback(CALL_STATE_ENDED, REASON_FAILED);
            return;
        }
        this.roomId = roomId;
        this.callBack = callBack;
        callBack.onCallStateCallback(CALL_STATE_CONNECTED, 0);
    }

    public void hangup() {
        RKCloudMeetingStateCallBack ended = callBack;
        roomId = null;
        callBack = null;
        if (ended != null) {
            ended.onCallStateCallback(CALL_STATE_ENDED, 0);
        }
    }
}
