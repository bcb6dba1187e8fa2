/*
 * Shows the GroupCreateTask's server text as a toast when it is not empty; the task posts it 100
 * ms after a successful creation.
 */
package app.chat.group;

import android.text.TextUtils;

import app.common.util.ToastUtils;

public class ShowErrorRunnable implements Runnable {
    private final GroupCreateTask task;

    public ShowErrorRunnable(GroupCreateTask task) {
        this.task = task;
    }
    @Override
    public void run() {
        if (!TextUtils.isEmpty(task.text)) {
            ToastUtils.show(task.launcher.context, task.text);
        }
    }
}
