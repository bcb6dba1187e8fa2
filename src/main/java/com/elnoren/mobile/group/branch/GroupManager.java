/*
 * Keeps one process-wide list of the user's groups. load fetches the list for the current account
 * on a background thread, replaces the list only on a successful answer, and then runs an optional
 * callback on the main thread. Readers call getGroups at any time and get whichever list was last
 * stored.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import app.net.ApiUrls;

/**
 * The groups the user has joined, loaded from the server.
 */
public class GroupManager {
    /**
     * The account's puid is appended directly, so the URL ends with the puid value.
     */
    public static final String MY_GROUPS_URL = ApiUrls.LEARN + "group/myGroups?puid=";

    /** REFRESH: load again even when the groups are there. */
    public enum LoadMode {
        REFRESH
    }

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still share
     * one manager. The Context argument is not kept.
     */
    private static GroupManager instance;
    /**
     * volatile because onPostExecute swaps in a new list while other threads may read it through
     * getGroups. The list object is replaced, never changed in place.
     */
    private volatile List<Group> groups = new ArrayList<>();

    public static synchronized GroupManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupManager();
        }
        return instance;
    }

    /** The groups as last loaded. */
    public List<Group> getGroups() {
        return groups;
    }

    /** Loads the groups again. */
    public void refresh() {
        load(null, LoadMode.REFRESH);
    }

    public void load(Context context, LoadMode mode) {
        load(context, mode, null);
    }

    /**
     * Loads the groups; onLoaded (if given) runs on the main thread when the answer is in.
     */
    public void load(Context context, LoadMode mode, final Runnable onLoaded) {
        // The URL is built on the calling thread, from whichever account is current when load is
        // called.
        final String url = MY_GROUPS_URL + AccountManager.getInstance().getAccount().getPuid();
        // The thread pool executor lets several loads run in parallel instead of queueing behind
        // other AsyncTasks.
        new AsyncTask<Void, Void, TData<List<Group>>>() {
            @Override
            protected TData<List<Group>> doInBackground(Void... voids) {
                // A null HTTP answer skips parsing and passes null to onPostExecute.
                String answer = HttpUtils.get(url);
                return answer == null ? null : JsonParser.getInstance().<TData<List<Group>>>fromJson(answer,
                        new TypeToken<TData<List<Group>>>() {
                        }.getType());
            }

            @Override
            protected void onPostExecute(TData<List<Group>> result) {
                // Only a result code of 1 with non-null data replaces the list. Any failure keeps
                // the previous groups, and the callback still runs, so callers redraw the old
                // list.
                if (result != null && result.getResult() == 1 && result.getData() != null) {
                    groups = result.getData();
                }
                if (onLoaded != null) {
                    onLoaded.run();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
