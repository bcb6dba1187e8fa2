/*
 * Generic callback: either the data of type T or the Throwable.
 */
package app.main.core.network.callback;

/**
 * Gets the answer of a request, or why there is none.
 */
public interface ResponseCallback<T> {
    void onResponse(T data);

    void onFailure(Throwable error);
}
