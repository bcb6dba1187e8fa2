/*
 * Wraps the photo contest server's JSON answers into plain values for the caller. Each method does
 * one blocking HTTP GET through HttpUtils, parses the body with org.json and writes what it reads
 * into a buffer, map or list the caller supplies. Any exception (no answer, unparsable body,
 * missing key) collapses into the method's failure value, so callers cannot tell a network failure
 * from a refused request. Call these off the main thread.
 */
package app.common.net.api;

import com.elnoren.mobile.bestbeautiful.BriraLinInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

import java.util.Iterator;
import java.util.Map;

import app.common.json.JsonParser;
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
            // The content is appended before the code is read, so buf holds the text whatever the
            // code is; a missing "content" appends an empty string.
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
            // getJSONObject throws when "data" is missing or not an object, which lands in the
            // catch and returns 0 with fields untouched.
            JSONObject data = answer.getJSONObject("data");
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Fields are put before "result" is checked, so an answer with result 2 and a data
                // object still fills the map but returns 0. A repeated key overwrites the caller's
                // earlier entry.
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
            // The "$" prefix is the only sign of success: result 1 with msg "ok" gives "$ok", any
            // other result gives "ok". A failed request gives "".
            return answer.optInt("result") == 1 ? "$" + message : message;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Loads url's photos ({"result": 1, "data": [...]}) into libs, each as {"briraLinInfo": photo};
     * returns how many were added, 0 where the request or its answer fails.
     */
    public static int fetchLibs(String url, List<Map<String, BriraLinInfo>> libs) {
        try {
            JSONArray data = new JSONObject(HttpUtils.get(url)).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                Map<String, BriraLinInfo> item = new HashMap<>();
                // Each element is serialised back to text and read by JsonParser as a
                // BriraLinInfo. If one element fails, the ones added before it stay in libs even
                // though 0 is returned.
                item.put("briraLinInfo", JsonParser.getInstance().fromJson(data.getJSONObject(i).toString(), BriraLinInfo.class));
                libs.add(item);
            }
            // Counts the elements of this answer only, not the size of libs, which may already
            // have held rows.
            return data.length();
        } catch (Exception e) {
            return 0;
        }
    }
}
