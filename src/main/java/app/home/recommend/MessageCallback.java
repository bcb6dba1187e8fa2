/*
 * Callback that receives a single text message.
 */
package app.home.recommend;

public interface MessageCallback {
    void onMessage(String message);
}
