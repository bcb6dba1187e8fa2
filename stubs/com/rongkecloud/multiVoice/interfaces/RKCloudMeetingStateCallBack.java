/*
 * Stand-in for the RKCloud meeting SDK's (not served) listener of a meeting's states.
 */
package com.rongkecloud.multiVoice.interfaces;

public interface RKCloudMeetingStateCallBack {
    void onCallStateCallback(int callState, int reason);

    void onConfControlResultCallBack(int controlType, int result);

    void onConfMemberStateChangeCallBack(String memberId, int state);

    void onConfStateChangeCallBack(int state);

    void onConfStateSYNCallBack();
}
