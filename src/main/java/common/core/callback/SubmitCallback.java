/*
 * Has one callback with no result, so the caller learns only that the submit ended.
 */
package common.core.callback;

/**
 * Told when a submit has finished.
 */
public interface SubmitCallback {
    void onComplete();
}
