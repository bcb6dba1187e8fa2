package app.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.common.util.HttpUtils;
import app.net.ApiUrls;
import app.net.HttpCallback;

/**
 * Requests of the synced class to the course server. Each runs on a background thread and hands
 * the server's JSON answer to its callback on the main thread.
 */
public class AudioUploadTask {

    public Context context;

    public AudioUploadTask(Context context) {
        this.context = context;
    }

    /** Publishes a question of the given type, answer and number to the class of helpPass. */
    public void publishQuestion(String helpPass, int questionType, String answer, String questionNo, HttpCallback<JSONObject> callback) {
        getJson(ApiUrls.getSyncPublishQuestionUrl(helpPass, questionType, answer, questionNo), callback);
    }

    /** Stops the question of questionCode in the class of helpPass. */
    public void stopQuestion(String helpPass, String questionCode, HttpCallback<JSONObject> callback) {
        getJson(ApiUrls.getSyncStopQuestionUrl(helpPass, questionCode), callback);
    }

    /** Loads page pageNumber of the feed of the class of helpPass, as seen by userType. */
    public void loadFlowData(int userType, int pageNumber, int dataType, String helpPass, HttpCallback<JSONObject> callback) {
        getJson(ApiUrls.getSyncFlowDataUrl(userType, pageNumber, dataType, helpPass), callback);
    }

    /** Opens a synced class; the answer holds its code and helper pass joined by an underscore. */
    public void createSyncClass(HttpCallback<JSONObject> callback) {
        getJson(ApiUrls.getSyncCreateUrl(), callback);
    }

    /** Joins the class of code, a sync code or a helper pass; the answer tells the role. */
    public void joinSyncClass(String code, HttpCallback<JSONObject> callback) {
        getJson(ApiUrls.getSyncJoinUrl(code), callback);
    }

    /** Stops the class of syncCode without waiting for the answer. */
    public void stopSyncClass(String syncCode) {
        final String url = ApiUrls.getSyncStopUrl(syncCode);
        new Thread(() -> HttpUtils.get(url)).start();
    }

    private void getJson(final String url, final HttpCallback<JSONObject> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String text = HttpUtils.get(url);
            JSONObject result = null;
            try {
                result = text == null ? null : JSON.parseObject(text);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            final JSONObject answer = result;
            main.post(() -> {
                if (answer == null) {
                    callback.onError("request failed");
                } else {
                    callback.onSuccess(answer);
                }
            });
        }).start();
    }
}
