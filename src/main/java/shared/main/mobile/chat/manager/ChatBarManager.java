/*
 * Holds one ChatBarController, created when the class loads. Every getInstance call returns that
 * same controller.
 */
package shared.main.mobile.chat.manager;

import android.content.Context;

import app.mobile.main.chat.manager.ChatBarController;

/**
 * Hands out the one chat bar controller.
 */
public class ChatBarManager {
    private static final ChatBarController CONTROLLER = new ChatBarController();

    public static ChatBarController getInstance(Context context) {
        return CONTROLLER;
    }
}
