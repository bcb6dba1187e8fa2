/*
 * Stand-in for the RKCloud meeting SDK's (not served) meeting module: it is started once the
 * base SDK is up, and its manager dials and hangs up meetings.
 */
package com.rongkecloud.multiVoice;

public class RKCloudMeeting {
    public static final RKCloudMeetingManager rkCloudMeetingManager = new RKCloudMeetingManager();
    private static boolean initialized;

    public static void init() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void unInit() {
        initialized = false;
    }
}
