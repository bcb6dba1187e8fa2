/*
 * Posts a resource's JSON and a folder key to the subscribe or unsubscribe URL on a pool thread
 * and parses the answer. It attaches the resource parsed from the same JSON as the result's data
 * and passes the result to the callback on the main thread. onStart runs before the request, on
 * the caller's thread; this class never calls onFailure.
 */
package app.resource;

import android.app.Activity;
import android.os.AsyncTask;

import com.elnoren.mobile.resource.Resource;
import com.fanzhou.loader.Result;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.Arrays;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import app.home.recommend.data.RecommendParser;

/**
 * Subscribes resources into the user's resource list and unsubscribes them, on the server; the
 * callback gets the server's status and message, and the resource as its data.
 */
public class ResourceOperator {
    public static final String SUBSCRIBE_URL = "https://home.campus-app.example/apis/subscribe/addResource";
    public static final String UNSUBSCRIBE_URL = "https://home.campus-app.example/apis/subscribe/removeResource";

    /** Told when an operation starts and what the server answered. */
    public interface OperationCallback {
        /**
         * Defaults do nothing, so callers need implement only onResult.
         */
        default void onStart(String json, String key) {
        }

        void onResult(String json, Result result);

        default void onFailure(String json, String error) {
        }
    }

    /** Subscribes the resource given as json into the folder. */
    public static void subscribe(Activity activity, String json, Resource folder, OperationCallback callback) {
        // Without a folder, an empty folder key is sent.
        send(SUBSCRIBE_URL, json, folder == null ? "" : folder.getKey(), callback);
    }

    public static void unsubscribe(Activity activity, String json, OperationCallback callback) {
        // Unsubscribe always sends an empty folder key.
        send(UNSUBSCRIBE_URL, json, "", callback);
    }

    private static void send(final String url, final String json, final String folderKey, final OperationCallback callback) {
        callback.onStart(json, folderKey);
        // The thread pool executor lets several operations run side by side instead of queuing on
        // AsyncTask's serial executor.
        new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... voids) {
                // The resource JSON and folder key are sent as the form fields "resource" and
                // "folder".
                Result result = RecommendParser.parseResult(HttpUtils.post(url, Arrays.<NameValuePair>asList(
                        new BasicNameValuePair("resource", json), new BasicNameValuePair("folder", folderKey))));
                // The data comes from the request's JSON, not from the server, so the callback
                // gets back the resource it sent.
                result.setData(JsonParser.getInstance().fromJson(json, Resource.class));
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                // Runs on the main thread, after doInBackground returns.
                callback.onResult(json, result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
