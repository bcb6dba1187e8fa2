/*
 * Contract for handlers that are handed an InterceptableClient through onEvent.
 */
package app.jsbridge.handler;

public interface JsCallback {
    void onEvent(InterceptableClient client);
}
