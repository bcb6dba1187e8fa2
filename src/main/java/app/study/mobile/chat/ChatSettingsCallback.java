/*
 * Implemented by the chat screen; the settings read the chat's info JSON and its mute state
 * through it.
 */
package app.study.mobile.chat;

/**
 * What a chat's settings ask of the chat screen.
 */
public interface ChatSettingsCallback {

    /** The chat's information as JSON. */
    String getChatInfoText();

    boolean isGroupMuted();
}
