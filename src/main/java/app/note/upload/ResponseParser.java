/*
 * Turns server reply text into a Response, or an HTTP entity into a Gson type built from a wrapper
 * class parameterized by a data class.
 */
package app.note.upload;

import com.elnoren.mobile.group.Response;

import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.reflect.TypeToken;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import app.common.json.JsonParser;

/**
 * Reads the server's reply {"result":1,"msg":"...","data":...}.
 */
public class ResponseParser {

    /**
     * @return the reply, or null when the text is missing or not a JSON object
     */
    public static Response parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            // A missing or non-1 result gives a failed Response; a missing msg gives an empty
            // string and missing data gives null.
            return new Response(json.optInt("result") == 1, json.optString("msg"), json.opt("data"));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The answer of the entity read as the wrapper type around the data type, such as a
     * TMsg_New of CataPersons; null when it can't be read.
     */
    public static Object parse(HttpEntity entity, Class<?> wrapper, Class<?> data) {
        try {
            String text = EntityUtils.toString(entity, "UTF-8");
            // The text is read as UTF-8 unless the entity names its own charset; any failure, in
            // reading or in parsing, returns null.
            return JsonParser.getInstance().fromJson(text, TypeToken.getParameterized(wrapper, data).getType());
        } catch (Exception e) {
            return null;
        }
    }
}
