/*
 * Runs the job given to setJob on an AsyncTask worker thread; setJob must come before execute, and
 * with no job set the task does nothing.
 */
package app.base.task;

import android.os.AsyncTask;

/**
 * Runs one job off the main thread.
 */
public class BackgroundTask extends AsyncTask<Void, Void, Void> {

    /** The work to run in the background. */
    public interface BackgroundJob {
        void run();
    }

    private BackgroundJob job;

    public void setJob(BackgroundJob job) {
        this.job = job;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (job != null) {
            job.run();
        }
        return null;
    }
}
