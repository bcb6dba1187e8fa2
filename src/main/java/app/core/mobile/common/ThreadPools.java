/*
 * Holds one shared four-thread executor and builds others on request. Each pool uses an unbounded
 * queue, so work beyond the core threads waits in line rather than starting more threads or being
 * refused.
 */
package app.core.mobile.common;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's background thread pools.
 */
public final class ThreadPools {
    private static final Executor EXECUTOR = createExecutor(4, 4, 30);

    private ThreadPools() {
    }

    /** The shared pool for short background work. */
    public static Executor getExecutor() {
        return EXECUTOR;
    }

    /** A new pool of the given size whose idle threads end after keepAliveSeconds. */
    public static Executor createExecutor(int coreSize, int maxSize, long keepAliveSeconds) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(coreSize, maxSize, keepAliveSeconds,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Even core threads end after the keep-alive, so an idle pool holds no threads. For the
        // shared pool that happens after 30 idle seconds.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
