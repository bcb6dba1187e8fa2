/*
 * Shared helper for a live class: one process-wide instance holds the class's uid and its function
 * settings, and sends operation logs and the end of a live to fixed server addresses on a
 * background thread. openFunction stores the settings, getFunConfig reads them, and endLive clears
 * them.
 */
package app.core.net.live;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

import app.common.util.HttpUtils;
import app.common.util.ToastUtils;
import app.core.base.util.TaskRunner;

/**
 * The live class's functions: records what the user does with them on the server.
 */
public class FunConfigHelper {
    public static final String OPT_LOG_URL = "https://mobilelearn.example/iclass/optlog";
    private static final FunConfigHelper INSTANCE = new FunConfigHelper();

    public static FunConfigHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the page's record of one operation to the server in the background.
     */
    public void logOpt(Context context, final String data) {
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The server's answer is not read, so the caller never learns whether the log
                // arrived.
                HttpUtils.post(OPT_LOG_URL, Collections.singletonList(new BasicNameValuePair("data", data)));
            }
        });
    }

    public static final String END_LIVE_URL = "https://mobilelearn.example/iclass/endLive";

    /**
     * Starts as the empty string, not null, so getIclassUid needs no null check until someone sets
     * null.
     */
    private String iclassUid = "";
    private JSONObject funConfig;

    /** The live class that the functions belong to ("" for none). */
    public void setIclassUid(String iclassUid) {
        this.iclassUid = iclassUid;
    }

    public String getIclassUid() {
        return iclassUid;
    }

    /** The functions of the JSON text, or null when it holds none. */
    public static JSONObject parseFunConfig(String json) {
        try {
            // Both null input and text that is not a JSON object give null, so callers need only
            // one check.
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Turns the live class's functions on for the lives that follow. */
    public void openFunction(Context context, JSONObject funConfig) {
        this.funConfig = funConfig;
    }

    public JSONObject getFunConfig() {
        return funConfig;
    }

    /** Tells the user that the live class's server could not be reached. */
    public void handleRequestError(Context context) {
        ToastUtils.showNoNetwork(context);
    }

    /** Ends the live class's classroom live on the server and turns the functions off. */
    public void endLive(Context context, final String classroomId) {
        // Cleared before the request is sent, so getFunConfig returns null at once, even if the
        // server call later fails.
        funConfig = null;
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                HttpUtils.post(END_LIVE_URL, Collections.singletonList(new BasicNameValuePair("classroomId", classroomId)));
            }
        });
    }
}
