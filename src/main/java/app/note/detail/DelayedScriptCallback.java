/*
 * Ignores the script result and only posts a ViewRefreshRunnable to the fragment's handler, so the
 * views refresh after the editor is filled.
 */
package app.note.detail;

import android.webkit.ValueCallback;

class DelayedScriptCallback implements ValueCallback<String> {
    final DelayedLoadRunnable runnable;

    DelayedScriptCallback(DelayedLoadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onReceiveValue(String result) {
        NoteDetailFragment.getHandler(runnable.client.fragment).post(new ViewRefreshRunnable(this));
    }
}
