/*
 * Pairs a name check with a callback: matches picks the names, and onNotification gets their
 * params.
 */
package app.jsbridge.handler;

/**
 * Takes the notifications of one or more names that a page posts through its JS bridge.
 */
public interface NotificationObserver {

    boolean matches(String name);

    /** params: what the page sent with the name, mostly JSON. */
    void onNotification(String params);
}
