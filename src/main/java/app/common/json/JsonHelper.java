/*
 * A process-wide JSON facade with two separate back ends. Its instance methods go through the
 * shared Gson in JsonParser, and its static methods call fastjson directly. Text meant to be read
 * back is best parsed by the same side that wrote it.
 */
package app.common.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.lang.reflect.Type;

/**
 * Turns objects into JSON and back, through the app's parser.
 */
public class JsonHelper {
    private static final JsonHelper INSTANCE = new JsonHelper();

    public static JsonHelper getInstance() {
        return INSTANCE;
    }

    public String toJson(Object object) {
        return JsonParser.getInstance().toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return JsonParser.getInstance().fromJson(json, type);
    }

    /** Parses text into a fastjson object. */
    public static JSONObject parseObject(String text) {
        return JSON.parseObject(text);
    }

    /** Writes object as JSON through fastjson. */
    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }

    /**
     * For generic targets, pass a Type such as one built from a Gson TypeToken, as
     * ResourceLogRepository does.
     */
    public <T> T fromJson(String json, Type type) {
        return JsonParser.getInstance().fromJson(json, type);
    }
}
