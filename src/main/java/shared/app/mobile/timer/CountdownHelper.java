/*
 * Runs one countdown at a time on a main-looper Handler. start cancels any earlier run, calls
 * onStart, then runs a step at once. That step reposts itself every stepSeconds until the count
 * reaches zero or below, when onFinish fires.
 */
package shared.app.mobile.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down seconds on the main thread and tells its listener when it starts, at each step and
 * when it ends.
 */
public class CountdownHelper {

    public interface CountdownListener {
        void onStart();

        void onFinish();

        /** The seconds left. */
        void onTick(int secondsLeft);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountdownListener listener;
    private Runnable step;

    public void setCountdownListener(CountdownListener listener) {
        this.listener = listener;
    }

    /** Counts down from seconds, one tick every stepSeconds; a running countdown starts over. */
    public void start(final int seconds, final int stepSeconds) {
        stop();
        if (listener != null) {
            listener.onStart();
        }
        step = new Runnable() {
            private int left = seconds;

            @Override
            public void run() {
                // From 10 with a step of 3, the ticks report 10, 7, 4 and 1; then -2 ends the
                // count.
                if (left <= 0) {
                    step = null;
                    if (listener != null) {
                        listener.onFinish();
                    }
                    return;
                }
                if (listener != null) {
                    listener.onTick(left);
                }
                left -= stepSeconds;
                handler.postDelayed(this, stepSeconds * 1000L);
            }
        };
        // The first tick runs synchronously inside start, on the caller's thread.
        step.run();
    }

    public void stop() {
        if (step != null) {
            // Removing the pending post halts the count without calling onFinish.
            handler.removeCallbacks(step);
            step = null;
        }
    }
}
