/*
 * Fetches the URL with HttpUtils.get and parses the body as a TMsgList of the caller's class. A
 * server that can't be reached and a body that won't parse both come back as null, so callers must
 * check for null.
 */
package app.contacts.sync;

import android.content.Context;

import com.fanzhou.to.TMsgList;
import com.google.gson.reflect.TypeToken;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;

/**
 * Gets an answer whose payload under "msg" is a list of the type; null when the server could
 * not be reached or the answer was no JSON.
 */
public class MsgRequester<T> {
    private final Context context;

    public MsgRequester(Context context) {
        this.context = context;
    }

    public TMsgList<T> request(String url, Class<T> type) {
        String answer = HttpUtils.get(url);
        if (answer == null) {
            return null;
        }
        try {
            // The type is built at run time because T is erased. Any RuntimeException while
            // parsing is turned into null rather than passed on.
            return JsonParser.getInstance().fromJson(answer, TypeToken.getParameterized(TMsgList.class, type).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
