/*
 * Copies by writing a bean to JSON and reading it back as the same runtime class.
 */
package app.note.upload;

import app.common.json.JsonParser;

/**
 * Copies notes and other beans deeply, through their JSON form, so that a copy can be changed
 * without touching the original.
 */
public final class NoteCopier {

    private NoteCopier() {
    }

    /** A deep copy of bean, of its own class; null for null. */
    public static Object deepCopy(Object bean) {
        // Anything the JSON form leaves out comes back as the class's default.
        return bean == null ? null : JsonParser.get().fromJson(JsonParser.get().toJson(bean), bean.getClass());
    }
}
