/*
 * Fetches the upload token with a blocking HTTP GET and caches it in the one shared instance.
 */
package app.main.mobile.cloud.auth;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.util.HttpUtils;
import app.net.ApiUrls;

/**
 * The cloud disk's upload token: asked of the server once (an answer with "result" true and its
 * "_token"), then kept.
 */
public class TokenManager {

    private static final TokenManager INSTANCE = new TokenManager();
    private String token;

    public static TokenManager getInstance() {
        return INSTANCE;
    }

    /** The token, asked of the server on the first call; null while it gives none. Off the main thread. */
    public synchronized String getToken() {
        // Only a missing token sends the request, so after a failed or refused answer the next
        // call asks again. The lock makes concurrent callers wait for one request instead of each
        // sending their own.
        if (token == null) {
            String answer = HttpUtils.get(ApiUrls.getUploadTokenUrl());
            try {
                // A null answer is read as an empty object, whose missing "result" counts as false
                // and gives a null token.
                JSONObject object = new JSONObject(answer == null ? "{}" : answer);
                token = object.optBoolean("result") ? object.optString("_token", null) : null;
            } catch (JSONException e) {
                token = null;
            }
        }
        return token;
    }
}
