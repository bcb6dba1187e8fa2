/*
 * Gives all three TaskCallback calls empty bodies. FocusManager.loadGroups takes this type and
 * calls only its onPostExecute.
 */
package app.common.task;

/**
 * A {@link TaskCallback} that ignores every call, for callers that want only some of them.
 */
public class TaskCallback2 implements TaskCallback {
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
