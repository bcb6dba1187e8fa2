/*
 * Callback interface with a per-screen holder that passes one resume on to every registered
 * callback.
 */
package lib.app.module.webapp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told when the web viewer screen comes back to the front.
 */
public interface ResumeCallback {

    void onResume();

    /** The callbacks of one screen; the screen calls onResume on each as it resumes. */
    class Holder {
        /**
         * Copy-on-write, so a callback added during onResume does not break the loop and is first
         * called on the next resume; duplicates are kept and called twice.
         */
        private final List<ResumeCallback> callbacks = new CopyOnWriteArrayList<>();

        public void addCallback(ResumeCallback callback) {
            callbacks.add(callback);
        }

        public void onResume() {
            for (ResumeCallback callback : callbacks) {
                callback.onResume();
            }
        }
    }
}
