/*
 * Keeps the times of the last 20 counted sends in a ring buffer. The slot about to be overwritten
 * holds the 20th most recent send, so if that send is under a minute old, the new one is refused.
 */
package app.core.mobile.chat.manager;

import android.content.Context;

/**
 * Limits sending to 20 messages a minute.
 */
public class MessageSendLimiter {
    private static MessageSendLimiter instance;
    private final long[] sendTimes = new long[20];
    private int next;

    public static synchronized MessageSendLimiter getInstance(Context context) {
        if (instance == null) {
            instance = new MessageSendLimiter();
        }
        return instance;
    }

    /** Counts a send; true when 20 were sent within the last minute. */
    public synchronized boolean isLimited() {
        long now = System.currentTimeMillis();
        // For example, 20 sends at 0 to 19 s leave next pointing at the 0 s send: a call at 30 s
        // is refused and a call at 61 s passes. Unused slots start at 0, so the first 20 calls
        // always pass.
        if (now - sendTimes[next] < 60000) {
            return true;
        }
        // A refused call is not recorded, so refusals don't extend the wait.
        sendTimes[next] = now;
        next = (next + 1) % sendTimes.length;
        return false;
    }
}
