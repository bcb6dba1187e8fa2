/*
 * Looks up courses by id for the class chats: first in an in-memory map filled through putCourse,
 * then among the current account's courses in the course store's course catalog. One shared
 * instance serves every caller, and its synchronized methods keep lookups and puts from
 * interleaving.
 */
package app.main.mobile.chat.group;

import android.content.Context;

import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import java.util.HashMap;
import java.util.Map;

import app.common.util.StringUtils2;
import app.mobile.main.resource.store.CourseStore;
import app.resource.ResourceCache;

/**
 * The courses known to the class chats, by id: those put here and the user's courses kept on the
 * device.
 */
public class GroupChatManager {
    private static GroupChatManager instance;
    private final Map<String, BaseGearBean> courses = new HashMap<>();
    private Context context;

    /**
     * Keeps the application context of the first caller, so the shared instance never holds an
     * activity; contexts passed later are ignored.
     */
    public static synchronized GroupChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupChatManager();
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public synchronized BaseGearBean findCourse(String courseId) {
        if (courses.containsKey(courseId)) {
            return courses.get(courseId);
        }
        // On a miss in the map, walks the signed-in account's stored resources and returns the
        // first Course with a matching id. That hit is not added to the map, so the next call
        // searches the store again; null means neither source has the id.
        for (Resource resource : CourseStore.getInstance(context).list(AccountManager.getInstance().getAccount().getUid(),
                ResourceCache.CATALOG_COURSE)) {
            if (resource.getContents() instanceof Course && StringUtils2.isEqual(((Course) resource.getContents()).id, courseId)) {
                return (Course) resource.getContents();
            }
        }
        return null;
    }

    public synchronized void putCourse(BaseGearBean course) {
        // A course with the same id replaces the one put before.
        courses.put(course.id, course);
    }
}
