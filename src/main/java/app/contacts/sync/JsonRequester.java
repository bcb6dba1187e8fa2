/*
 * Fetches the URL with HttpUtils.get and parses the body as a TMsgList2 of the caller's class. A
 * server that can't be reached and a body that won't parse both come back as null, so callers must
 * check for null.
 */
package app.contacts.sync;

import android.content.Context;

import com.fanzhou.to.TMsgList2;
import com.google.gson.reflect.TypeToken;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;

/**
 * Gets an answer whose payload stands under "data", read as the type; null when the server
 * could not be reached or the answer was no JSON.
 */
public class JsonRequester<T> {
    private final Context context;

    public JsonRequester(Context context) {
        this.context = context;
    }

    public TMsgList2<T> request(String url, Class<T> type) {
        String answer = HttpUtils.get(url);
        if (answer == null) {
            return null;
        }
        try {
            // The parameterized type is built at run time because T is erased. A RuntimeException
            // from parsing, such as on malformed JSON, ends as null.
            return JsonParser.getInstance().fromJson(answer, TypeToken.getParameterized(TMsgList2.class, type).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
