package com.fanzhou.task;

import android.os.AsyncTask;

/**
 * The app's background task: runs doInBackground off the main thread and reports progress and the
 * result on it.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
