/*
 * Subclasses must handle success, while onError does nothing unless overridden, so errors are
 * dropped by default.
 */
package app.net;

/**
 * Receives the answer of a request on the main thread: the parsed result, or an error message.
 */
public abstract class HttpCallback<T> {

    public abstract void onSuccess(T result);

    public void onError(String error) {
    }
}
