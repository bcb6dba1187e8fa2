/*
 * Keeps, in one process-wide instance, a map from chat id to its ChatCourseInfo; every read and
 * write is synchronized on the instance, and a chat never stored gives null.
 */
package app.chat.group;

import android.content.Context;

import com.elnoren.mobile.chat.ChatCourseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The course each one-to-one course chat belongs to.
 */
public class ChatCourseManager {
    private static ChatCourseManager instance;
    private final Map<String, ChatCourseInfo> courses = new HashMap<>();

    public static synchronized ChatCourseManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatCourseManager();
        }
        return instance;
    }

    public synchronized ChatCourseInfo getCourseInfo(String chatId) {
        return courses.get(chatId);
    }

    public synchronized void putCourseInfo(String chatId, ChatCourseInfo info) {
        courses.put(chatId, info);
    }
}
