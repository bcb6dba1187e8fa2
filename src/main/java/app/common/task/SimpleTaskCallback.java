/*
 * Implements every TaskCallback method with an empty body, so a subclass overrides only the calls
 * it needs and the rest do nothing.
 */
package app.common.task;

/**
 * A task callback that does nothing; override only what is needed.
 */
public class SimpleTaskCallback implements TaskCallback {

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
