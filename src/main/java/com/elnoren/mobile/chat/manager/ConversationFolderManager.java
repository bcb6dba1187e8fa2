/*
 * Keeps one process-wide map from conversation id to folder id, created lazily by getInstance.
 * Every method is synchronized, so calls from different threads all see one consistent map, and
 * putting a conversation in a new folder replaces its old folder.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The folders of the messages tab that hold conversations, by conversation id.
 */
public class ConversationFolderManager {
    private static ConversationFolderManager instance;
    private final Map<String, String> folders = new HashMap<>();

    public static synchronized ConversationFolderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationFolderManager();
        }
        return instance;
    }

    public synchronized void putInFolder(String conversationId, String folderId) {
        folders.put(conversationId, folderId);
    }

    /** Takes the conversation out of its folder (of any folder when folderId is null). */
    public synchronized void removeFromFolder(String conversationId, String folderId) {
        // With a folder id given, the entry is removed only if the conversation is in that folder;
        // for example, a conversation stored in f1 stays after removeFromFolder(c, f2).
        if (folderId == null || folderId.equals(folders.get(conversationId))) {
            folders.remove(conversationId);
        }
    }
}
