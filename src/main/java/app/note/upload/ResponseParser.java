package app.note.upload;

import com.elnoren.mobile.group.Response;

import org.json.JSONException;
import org.json.JSONObject;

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
            return new Response(json.optInt("result") == 1, json.optString("msg"), json.opt("data"));
        } catch (JSONException e) {
            return null;
        }
    }
}
