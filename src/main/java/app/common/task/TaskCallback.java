/*
 * Declares the calls a background task makes on its listener: one at the start, any number of
 * progress updates, and one with the result.
 */
package app.common.task;

/**
 * Told by a background task when it starts, as it makes progress and when it ends with its result.
 */
public interface TaskCallback {
    void onPreExecute();

    void onUpdateProgress(Object progress);

    void onPostExecute(Object result);
}
