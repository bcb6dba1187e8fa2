/*
 * Builds a one-element JSON array for a class item, such as [{"id":..,"name":..,"type":1}]. A
 * JSONException yields null, which callers must handle.
 */
package app.study.main.group.course;

import com.elnoren.mobile.group.bean.CourseGroupClassItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tags a topic of a course group carries.
 */
public class CourseTags {

    /** The JSON array of one tag: the class's id and name, and its type. */
    public static String build(CourseGroupClassItem item, int type) {
        try {
            JSONObject tag = new JSONObject();
            tag.put("id", item.getId());
            tag.put("name", item.getName());
            tag.put("type", type);
            return new JSONArray().put(tag).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
