/*
 * Runs a repeating timer on the main thread with one Handler and one Runnable. Each run asks the
 * callback for the config and reposts itself after the interval, until the callback is null or the
 * runnable is removed. setConfigCallback starts or restarts the timer, stopTimer pauses it, and
 * release also clears the interval and callback.
 */
package app.record.screen;

import android.os.Handler;
import android.os.Looper;

/**
 * The timer of the timed screen capture: every interval (seconds) it asks its callback for the
 * capture config.
 */
public class ScreenRecordManager {
    private static final ScreenRecordManager INSTANCE = new ScreenRecordManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int interval;
    private ConfigCallback configCallback;

    /**
     * Ends the cycle by itself when the callback has become null, because it then does not repost.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (configCallback != null) {
                configCallback.onConfigRequest();
                // Reposting itself turns one scheduling into a repeating timer; for example, an
                // interval of 5 asks every 5000 ms.
                handler.postDelayed(this, interval * 1000L);
            }
        }
    };

    public static ScreenRecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * A running timer picks up a new value at its next repost.
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Starts the timer with the callback (the interval must be set first); null stops it.
     */
    public void setConfigCallback(ConfigCallback configCallback) {
        this.configCallback = configCallback;
        // Removing first keeps at most one pending tick when the callback is replaced.
        handler.removeCallbacks(tick);
        // With an interval of 0 or less nothing is scheduled, so setInterval must come first.
        if (configCallback != null && interval > 0) {
            handler.postDelayed(tick, interval * 1000L);
        }
    }

    public void stopTimer() {
        handler.removeCallbacks(tick);
    }

    /**
     * After release a new interval and callback are both needed before the timer runs again.
     */
    public void release() {
        stopTimer();
        configCallback = null;
        interval = 0;
    }

    public interface ConfigCallback {
        void onConfigRequest();
    }
}
