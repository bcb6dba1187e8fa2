/*
 * Stand-in for the RKCloud meeting SDK's (not served) the role a member joins a meeting in.
 */
package com.rongkecloud.multiVoice;

public enum RKCloudMeetingRole {
    RKMEETING_ROLE_GUEST
}
