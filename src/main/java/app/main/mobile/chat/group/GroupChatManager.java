package app.main.mobile.chat.group;

import android.content.Context;

import com.elnoren.fanya.common.model.BaseGearBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The courses known to the class chats, by id.
 */
public class GroupChatManager {
    private static GroupChatManager instance;
    private final Map<String, BaseGearBean> courses = new HashMap<>();

    public static synchronized GroupChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupChatManager();
        }
        return instance;
    }

    public synchronized BaseGearBean findCourse(String courseId) {
        return courses.get(courseId);
    }

    public synchronized void putCourse(BaseGearBean course) {
        courses.put(course.id, course);
    }
}
