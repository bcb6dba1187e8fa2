/*
 * Holds the current user's course list in LiveData. reloadCourseList reads the course store for
 * the signed-in account's uid and the course catalog, then posts the list.
 */
package app.resource;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import java.util.List;

import app.mobile.main.resource.store.CourseStore;

/**
 * The signed-in user's resource lists held in memory, read from the device's stores.
 */
public class ResourceCache {
    /**
     * The catalog of courses.
     */
    public static final String CATALOG_COURSE = "100000002";

    /**
     * One shared cache for the whole process.
     */
    private static final ResourceCache INSTANCE = new ResourceCache();

    /**
     * Holds the latest posted list; it is empty until the first reload posts one.
     */
    private final MutableLiveData<List<Resource>> courseList = new MutableLiveData<>();

    public static ResourceCache getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the user's courses again from the course store.
     */
    public void reloadCourseList(Context context) {
        // postValue can be called off the main thread; observers get the list once the main thread
        // handles it, and of several quick posts only the latest is delivered.
        courseList.postValue(CourseStore.getInstance(context)
                .list(AccountManager.getInstance().getAccount().getUid(), CATALOG_COURSE));
    }
}
