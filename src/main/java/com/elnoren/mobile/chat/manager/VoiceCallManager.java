/*
 * Holds one static in-call flag for the whole process; it is false until setInCall changes it.
 */
package com.elnoren.mobile.chat.manager;

/**
 * Whether a voice call is going on.
 */
public class VoiceCallManager {
    private static boolean inCall;

    public static boolean isInCall() {
        return inCall;
    }

    public static void setInCall(boolean value) {
        inCall = value;
    }
}
