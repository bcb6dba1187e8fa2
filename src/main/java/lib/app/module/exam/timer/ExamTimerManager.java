/*
 * One shared handler on the main looper runs a self-reposting tick, which posts a FaceCollectEvent
 * with enable 1 and a null config. start and record both cancel any pending tick before
 * scheduling, so only one chain ever runs; stop cancels it.
 */
package lib.app.module.exam.timer;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

import lib.app.module.collect.event.FaceCollectEvent;

/**
 * The exam's snapshot timer: while started, it asks for a snapshot (a {@link FaceCollectEvent} on
 * the event bus) once every interval.
 */
public class ExamTimerManager {

    private static final ExamTimerManager INSTANCE = new ExamTimerManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new FaceCollectEvent(new FaceCollectEvent.Data(1, null)));
            // Reads the interval field each time, so a later record changes the spacing.
            handler.postDelayed(this, interval);
        }
    };

    public static ExamTimerManager getInstance() {
        return INSTANCE;
    }

    /** Asks for a snapshot every interval milliseconds from now on; nothing for an interval of 0 or less. */
    public void start(long interval) {
        record(interval, interval);
    }

    /** Asks for the next snapshot after delay milliseconds, then every interval milliseconds. */
    public void record(long delay, long interval) {
        stop();
        // stop runs first, so a non-positive interval leaves the timer off.
        if (interval <= 0) {
            return;
        }
        this.interval = interval;
        // Negative delays count as 0: record(-500, 1000) posts at once, then every 1000 ms.
        handler.postDelayed(tick, Math.max(delay, 0));
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
