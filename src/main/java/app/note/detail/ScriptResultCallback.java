/*
 * Ignores the script result; it only posts a PageRefreshRunnable through the fragment's handler,
 * reaching the fragment through the task.
 */
package app.note.detail;

import android.webkit.ValueCallback;

/**
 * 加载编辑器内容之后的回调操作，切回主线程刷新布局
 */
class ScriptResultCallback implements ValueCallback<String> {
    final PageLoadTask task;

    public ScriptResultCallback(PageLoadTask task) {
        this.task = task;
    }

    @Override
    public void onReceiveValue(String value) {
        NoteDetailFragment.getHandler(task.fragment).post(new PageRefreshRunnable(this));
    }
}
