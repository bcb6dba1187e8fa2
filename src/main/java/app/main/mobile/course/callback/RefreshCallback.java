/*
 * One method, retry, that the holder calls to load again.
 */
package app.main.mobile.course.callback;

/**
 * Loads again what failed to load.
 */
public interface RefreshCallback {
    void retry();
}
