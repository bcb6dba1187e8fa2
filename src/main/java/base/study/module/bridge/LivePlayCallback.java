/*
 * Each method matches one JsBridge call and runs on the handler given to JsBridge.bind, in the
 * order the page made the calls; arguments arrive as the page sent them except for the parsed mic
 * state and the show flag.
 */
package base.study.module.bridge;

/**
 * What the live class's pages ask of the player screen through {@link JsBridge}.
 */
public interface LivePlayCallback {

    /** True when the screen opens the address itself. */
    boolean onUrlIntercepted(String url);

    void onLoadingChanged(boolean isLoading);

    /** Hands a message of the chat page on to the document page. */
    void pushMessageToWeb(String msg);

    /** Shows or hides the small video window. */
    void notifyViewShowStatus(boolean isShow);

    /** The teacher answered the request to speak: 1 turned down, else the call ends. */
    void onMicStateChanged(int currentState);

    /** The viewer may ask to speak. */
    void onMicIdle();

    /** The meeting room to join for the call, as JSON with "roomid" and "uid". */
    void onChatRoomInfo(String json);
}
