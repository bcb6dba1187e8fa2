/*
 * Handles the page's exit-course request. When data is given, it removes the course with that
 * clazzid from the account's course store under category "100000002" and reloads the course list.
 * It always stamps refresh and sync times with the current time and then finishes the activity.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.resource.ResourceCache;
import app.mobile.main.resource.store.CourseStore;
import app.course.cache.CacheUtil;

import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_EXIT_COURSE")
public class ExitCourseClient extends BaseJsClient {

    public ExitCourseClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) { 
        // A JSON error is only printed, so the timestamps and finish still run.
        if (data != null) {
            try {
                JSONObject object = new JSONObject(data);
                String clazzid = object.optString("clazzid");
                CourseStore.getInstance(activity).remove(AccountManager.getInstance().getAccount().getUid(),
                        "100000002", clazzid, "");
                ResourceCache.getInstance().reloadCourseList(activity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        CacheUtil.saveRefreshTime(activity, System.currentTimeMillis());
        CacheUtil.saveSyncTime(activity,System.currentTimeMillis());
        getActivity().finish();
    }
}
