// Stand-in for the IM SDK (com.hyphenate), which can't be had: the IM client, holding the chat and group
// managers of this process.
package com.hyphenate.chat;

public class EMClient {
    private static EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();

    public static EMClient getInstance() {
        return instance;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }
}
