/*
 * A single method the holder calls to repeat the failed request.
 */
package app.main.mobile.common.callback;

/**
 * Sends a failed class request again.
 */
public interface ClazzOperationCallback {
    void onRetry();
}
