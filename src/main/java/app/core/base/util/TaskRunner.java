/*
 * Hands work to the executor from ThreadPools, or runs it in place. execute and runSafely wrap
 * work that may throw, so a failure only prints its stack trace.
 */
package app.core.base.util;

import app.core.mobile.common.ThreadPools;

/**
 * Runs work off the main thread.
 */
public class TaskRunner {

    public static void runInBackground(Runnable task) {
        // No catch here: whatever a plain Runnable throws reaches the executor.
        ThreadPools.getExecutor().execute(task);
    }

    /**
     * Runs the work in the background; what it throws is logged, not passed on.
     */
    public static void execute(final RunnableWithThrowable task) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // The catch sits inside the background run, since execute returns without waiting
                // for the work.
                try {
                    task.run();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs the work at once on this thread; what it throws is logged, not passed on.
     */
    public static void runSafely(RunnableWithThrowable task) {
        try {
            task.run();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
