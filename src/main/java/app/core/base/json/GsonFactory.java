/*
 * Forwards parsing and writing to the one JsonParser instance, so every caller shares its
 * settings.
 */
package app.core.base.json;

import java.lang.reflect.Type;

import app.common.json.JsonParser;

/**
 * Static shortcuts to the app's shared Gson ({@link JsonParser}).
 */
public class GsonFactory {

    public static <T> T fromJson(String json, Class<T> type) {
        return JsonParser.getInstance().fromJson(json, type);
    }

    /**
     * For generic targets, such as a type built with TypeToken, which a Class cannot describe.
     */
    public static <T> T fromJson(String json, Type type) {
        return JsonParser.getInstance().fromJson(json, type);
    }

    public static String toJson(Object object) {
        return JsonParser.getInstance().toJson(object);
    }
}
