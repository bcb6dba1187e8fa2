package app.common.net.api;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

import app.common.util.HttpUtils;

/**
 * Requests of the library photo contest server, made on the caller's thread.
 */
public class BestLibsApi {

    /**
     * Loads url's {"result": code, "content": text}: puts the text in buf and returns the code, 0
     * where the request or its answer fails.
     */
    public static int requestContent(String url, StringBuffer buf) {
        try {
            JSONObject answer = new JSONObject(HttpUtils.get(url));
            buf.append(answer.optString("content"));
            return answer.optInt("result");
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Loads url's {"result": 1, "data": {...}} and puts each field of data in fields; returns 1 on
     * success, else 0.
     */
    public static int requestFields(String url, Map<String, StringBuffer> fields) {
        try {
            JSONObject answer = new JSONObject(HttpUtils.get(url));
            JSONObject data = answer.getJSONObject("data");
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, new StringBuffer(data.optString(key)));
            }
            return answer.optInt("result") == 1 ? 1 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Likes a photo through url ({"result": code, "msg": text}): the server's message, with a
     * leading "$" when the like was taken.
     */
    public static String addGood(String url) {
        try {
            JSONObject answer = new JSONObject(HttpUtils.get(url));
            String message = answer.optString("msg");
            return answer.optInt("result") == 1 ? "$" + message : message;
        } catch (Exception e) {
            return "";
        }
    }
}
