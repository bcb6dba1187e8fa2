/*
 * Progress and result arrive as plain Object, so an overriding caller casts them to the types its
 * task produces.
 */
package common.task;

import app.common.task.TaskCallback;

/**
 * A task callback that does nothing; a caller overrides only the steps it needs.
 */
public class TaskCallbackAdapter implements TaskCallback {
    @Override
    public void onPreExecute() {
    }

    @Override
    public void onUpdateProgress(Object progress) {
    }

    @Override
    public void onPostExecute(Object result) {
    }
}
