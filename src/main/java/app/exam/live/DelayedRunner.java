/*
 * Runs the stored task one second after each schedule call; scheduling drops any pending post
 * first, so at most one waits.
 */
package app.exam.live;

import android.os.Handler;

public class DelayedRunner {

    private final static long delay = 1000L;

    private final Handler handler = new Handler();

    private Runnable task;

    public void setTask(Runnable task) {
        this.task = task;
    }

    public void schedule() {
        handler.removeCallbacks(task);
        handler.postDelayed(task, delay);
    }

    public void cancel() {
        handler.removeCallbacks(task);
    }
}
