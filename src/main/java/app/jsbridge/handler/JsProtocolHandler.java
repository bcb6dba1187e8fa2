/*
 * Defines what a bridge handler receives: a name check, the page's call, results of activities it
 * started, and a release when the page goes away.
 */
package app.jsbridge.handler;

import android.content.Intent;

/**
 * A handler of one protocol that web pages call through the JS bridge.
 */
public interface JsProtocolHandler {
    /**
     * Whether this handler answers to the given protocol name.
     */
    boolean matchesName(String clientName);

    /**
     * Handles one call from the page; json is the argument the page sent.
     */
    void handle(String json);

    /**
     * Forwards an activity result; the requestCode tells a handler whether the result belongs to a
     * request it made.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Releases what the handler holds once the page is gone.
     */
    void destory();
}
