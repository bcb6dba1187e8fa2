/*
 * Three events with no order fixed here: an error text, an int status and an end.
 */
package app.main.screencast.callback;

/**
 * Hears the answer to a screen cast request.
 */
public interface ScreenCastCallback {
    void onError(String message);

    void onStatus(int status);

    void onFinish();
}
