/*
 * Subclasses override the three hooks; execute chains them across threads and tracks the in-flight
 * state in running.
 */
package com.android.common.content;

import android.os.Handler;
import android.os.Looper;

import app.core.mobile.common.ThreadPools;

/**
 * A background load: onPreExecute on the calling thread decides whether it runs, doInBackground
 * runs on the shared pool, onPostExecute gets its result on the main thread.
 */
public abstract class AsyncLoader<Params, Progress, Result> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it is set on the caller's thread and cleared on the main thread, while any
     * thread may read it.
     */
    private volatile boolean running;

    /** Returns false to skip the load. */
    public boolean onPreExecute() {
        return true;
    }

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    public boolean isRunning() {
        return running;
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        // A false answer leaves running untouched and starts nothing; execute doesn't look at
        // isRunning, so a second call starts a second load.
        if (!onPreExecute()) {
            return;
        }
        running = true;
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before onPostExecute, so isRunning is already false inside it.
                        running = false;
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
