/*
 * Updates the fragment's views with the client's refresh flag, the last step after
 * DelayedLoadRunnable fills the editor.
 */
package app.note.detail;

class ViewRefreshRunnable implements Runnable {
    private final DelayedScriptCallback callback;

    ViewRefreshRunnable(DelayedScriptCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        NoteDetailFragment.updateViewsFor(callback.runnable.client.fragment, callback.runnable.client.refresh);
    }
}
