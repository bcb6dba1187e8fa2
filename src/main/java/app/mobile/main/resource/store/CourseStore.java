/*
 * Keeps each user's resource list as one JSON string in the preferences file named by PREFS_NAME,
 * with the uid as key. Every list method reads the whole list, filters or edits it in memory, and
 * writes all of it back. All the methods are synchronized on the one instance, so no two
 * read-modify-write passes interleave. Courses and tickets live in the same file under keys that
 * start with course_ and ticket_.
 */
package app.mobile.main.resource.store;

import android.content.Context;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.resource.Resource;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.common.json.JsonParser;
import app.common.util.StringUtils2;
import base.app.mobile.prefs.PreferenceUtils;

/**
 * The courses in each user's resource list, kept on the device.
 */
public class CourseStore {
    public static final String PREFS_NAME = "sp_course_store";

    private static CourseStore instance;

    private final Context context;

    private CourseStore(Context context) {
        this.context = context;
    }

    public static synchronized CourseStore getInstance(Context context) {
        if (instance == null) {
            instance = new CourseStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The user's entries of the catalog.
     */
    public synchronized List<Resource> list(String uid, String cataid) {
        List<Resource> result = new ArrayList<>();
        for (Resource resource : read(uid)) {
            // StringUtils2.isEqual decides the match; entries of other catalogs are skipped.
            if (StringUtils2.isEqual(resource.getCataid(), cataid)) {
                result.add(resource);
            }
        }
        return result;
    }

    /**
     * Removes the user's entry of the catalog with the key; cpi names the course role and is not
     * kept apart here.
     */
    public synchronized void remove(String uid, String cataid, String key, String cpi) {
        List<Resource> resources = read(uid);
        // Every entry with that catalog and key is removed, not just the first, so duplicates
        // stored by insert all go.
        for (Iterator<Resource> it = resources.iterator(); it.hasNext(); ) {
            Resource resource = it.next();
            if (StringUtils2.isEqual(resource.getCataid(), cataid) && StringUtils2.isEqual(resource.getKey(), key)) {
                it.remove();
            }
        }
        // The list is written back even when nothing matched.
        PreferenceUtils.putString(context, PREFS_NAME, uid, JsonParser.getInstance().toJson(resources));
    }

    /**
     * Whether the user has the entry of the catalog with the key; cpi, as in remove, is not kept
     * apart.
     */
    public synchronized boolean exists(String uid, String cataid, String key, String cpi) {
        for (Resource resource : read(uid)) {
            if (StringUtils2.isEqual(resource.getCataid(), cataid) && StringUtils2.isEqual(resource.getKey(), key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the entry to the list of its owner.
     */
    public synchronized void insert(Resource resource) {
        List<Resource> resources = read(resource.getOwner());
        // No check is made for an entry already there: inserting the same catalog and key twice
        // stores two copies.
        resources.add(resource);
        PreferenceUtils.putString(context, PREFS_NAME, resource.getOwner(), JsonParser.getInstance().toJson(resources));
    }

    private List<Resource> read(String uid) {
        String json = PreferenceUtils.getString(context, PREFS_NAME, uid, "");
        // An absent or empty value gives an empty list, and so does JSON that parses to null, so
        // callers always get a list they may change.
        List<Resource> resources = StringUtils2.isEmpty(json) ? null
                : JsonParser.getInstance().<List<Resource>>fromJson(json, new TypeToken<List<Resource>>() {
                }.getType());
        return resources == null ? new ArrayList<Resource>() : resources;
    }

    /** Keeps the course as last loaded, under its id. */
    public synchronized void save(Course course) {
        // The key is course_ followed by the course id, so id 42 is kept under course_42.
        PreferenceUtils.putString(context, PREFS_NAME, "course_" + course.id, JsonParser.getInstance().toJson(course));
    }

    /** The ticket kept for the user's course, "" when none is kept. */
    public synchronized String getCourseTicket(String uid, String courseId) {
        // The key joins ticket_, the uid, an underscore and the course id, so uid u1 and course c9
        // read ticket_u1_c9.
        return PreferenceUtils.getString(context, PREFS_NAME, "ticket_" + uid + "_" + courseId, "");
    }
}
