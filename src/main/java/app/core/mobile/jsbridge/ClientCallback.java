/*
 * Lets JS bridge handlers talk back to the screen hosting the page: they hand it results, menu
 * choices and menu state, and can ask whether it is active.
 */
package app.core.mobile.jsbridge;

/**
 * What a JS bridge handler reports back to the screen that hosts the web page.
 */
public interface ClientCallback {
    /**
     * Hands a handler's result to the host under the handler's protocol name.
     */
    void onResult(String clientName, String data);

    /**
     * A menu entry was chosen in a menu that the page set up.
     */
    void onMenuEvent(String menu);

    /**
     * 0 when the page's menu is closed, 1 when it opens.
     */
    void notifyState(int state);

    boolean isScreenActive();
}
