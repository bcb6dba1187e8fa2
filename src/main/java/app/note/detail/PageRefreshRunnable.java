/*
 * Runs on the fragment's handler and updates the views with the task's refresh flag, the last step
 * after the editor is filled.
 */
package app.note.detail;

/**
 * ScriptResultCallback的回调执行Runnable
 */
class PageRefreshRunnable implements Runnable {
    private final ScriptResultCallback callback;

    public PageRefreshRunnable(ScriptResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        NoteDetailFragment.updateViewsFor(callback.task.fragment, callback.task.refresh);
    }
}
