/*
 * Stand-in for the RKCloud meeting SDK's (not served) the video resolution of a meeting (none for audio).
 */
package com.rongkecloud.multiVoice;

public enum RKCloudVMRslType {
    VIDEO_MEETING_RSL_NULL
}
