/*
 * A callback that a caller runs to send a failed request once more.
 */
package app.mobile.main.net.callback;

/**
 * Sends a failed request again.
 */
public interface RetryAction {
    void retry();
}
