/*
 * Schedules PunchManager.tryAutoPunch on the main thread after CHECK_INTERVAL, clearing whatever
 * is already queued on its handler first, so only one try is ever waiting.
 */
package app.main.module.attendance.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.attendance.punch.PunchManager;

/**
 * Keeps the automatic clock-in going: each start puts the next try a check interval away, in place
 * of one still waiting.
 */
public class PunchServiceStarter {

    /** The time between two tries, as long as a punch stays fresh. */
    public static final long CHECK_INTERVAL = 7 * 60 * 1000;
    /**
     * Static, so all instances share one queue; clearing it drops tries posted by any instance.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param isSecond true after a punch was made, false when the tries had gone stale
     */
    public void start(final Context context, boolean isSecond) {
        handler.removeCallbacksAndMessages(null);
        // The try runs 7 × 60 × 1000 = 420000 ms, seven minutes, after this call, with the context
        // given here.
        handler.postDelayed(() -> PunchManager.getInstance(context).tryAutoPunch(), CHECK_INTERVAL);
    }
}
