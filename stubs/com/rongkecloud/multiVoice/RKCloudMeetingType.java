/*
 * Stand-in for the RKCloud meeting SDK's (not served) the kind of meeting.
 */
package com.rongkecloud.multiVoice;

public enum RKCloudMeetingType {
    MEETING_TYPE_AUDIO
}
