/*
 * Asks the user to confirm, then deletes an entry from the recent history and from the cache, and
 * answers the page with its own JSON plus a status. On Delete, an AsyncTask clears both stores off
 * the main thread and then triggers the event with status 1. On Cancel, the event goes out at once
 * with status 0. If the JSON fails to parse in the background, no event is sent.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.core.mobile.common.ThreadPools;
import app.jsbridge.JsClientName;
import app.core.mobile.cache.CacheStore;
import app.core.mobile.resource.history.ResourceCacheClearer;
import app.mobile.ui.dialog.AlertDialogBuilder;
import app.common.util.StringUtils2;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除缓存
 */
@JsClientName(name = "CLIENT_DEL_RECENTLY")
public class DelRecentlyExecutor extends BaseJsClient {

    /**
     * Static, so every instance shares one executor from the common thread pool.
     */
    public static final Executor executor = ThreadPools.getExecutor();

    public DelRecentlyExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(final String json) {
        if (StringUtils2.isEmpty(json)) {
            return;
        }
        // An AsyncTask instance can run only once, so each handle call builds a new one.
        final AsyncTask<Context, Void, String> task = new AsyncTask<Context, Void, String>() {

            @Override
            protected String doInBackground(Context... params) {
                Context ctx = params[0];
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // A missing cataid or key reads as an empty string and is passed on unchanged.
                    String dataType = jsonObj.optString("cataid");
                    String dateId = jsonObj.optString("key");
                    //清除浏览历史
                    ResourceCacheClearer.from(ctx).clearRecent(AccountManager.getInstance().getAccount().getUid(), dataType, dateId);
                    //清除缓存数据
                    CacheStore.getInstance().clear(dataType, dateId);
                    // status replaces any status the page sent; for example
                    // {"cataid":"a","key":"b"} comes back as {"cataid":"a","key":"b","status":1}.
                    jsonObj.put("status", 1);
                    return jsonObj.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // A null result, which comes from a parse failure, sends nothing.
                if (!StringUtils2.isBlank(result)) {
                    triggerEvent(result);
                }
            }
        };
        AlertDialogBuilder alert = new AlertDialogBuilder(getActivity());
        alert.setMessage("确认删除？");
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                task.executeOnExecutor(getExecutor(), getActivity().getApplication());
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // The cancel reply is built from a fresh parse of the same JSON, so it differs
                    // from the delete reply only in status.
                    jsonObj.put("status", 0);
                    triggerEvent(jsonObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alert.show();
    }

    public static Executor getExecutor() {
        return executor;
    }

}
