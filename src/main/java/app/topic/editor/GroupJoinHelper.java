/*
 * Runs a group join request and reports it through two sets of listeners at once. join fetches the
 * join address for the group's bbsid on the thread pool and parses the answer into TData. On the
 * main thread it routes the result: 1 goes to Listener.onSuccess, 2 to Callback.onGroupJoined,
 * anything else to onWarningMessage, and a null answer to onErrorMessage. apply maps the older
 * JoinCallback and a GroupApplyHelper.ApplyCallback onto those two sets before calling join, so a
 * JoinCallback must be set first. onFinish and then onComplete run last on every path.
 */
package app.topic.editor;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.LoaderManager;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import app.net.ApiUrls;

/**
 * Asks the server to let the user join a group: result 1 joined, 2 sent for approval, else
 * refused with a message.
 */
public class GroupJoinHelper {

    /** The steps of one join request. */
    public interface Listener {
        void onStart();

        void onResult(TData<String> result);

        void onSuccess();

        void onFinish();
    }

    /** The older form of the join steps, with the server's refusal as a message. */
    public interface JoinCallback {
        void onStart();

        void onData(TData<String> data);

        void onSuccess();

        void onMessage(String message);

        void onFinish();
    }

    private final Activity activity;
    private final Group group;
    private GroupCreateHelper.Callback callback;
    private JoinCallback joinCallback;

    private GroupJoinHelper(Activity activity, Group group) {
        this.activity = activity;
        this.group = group;
    }

    public static GroupJoinHelper create(Activity activity, Group group, LoaderManager loaderManager, int type) {
        return new GroupJoinHelper(activity, group);
    }

    /**
     * Only one Callback is held, so a later call, including the one inside apply, replaces it.
     */
    public void setCallback(GroupCreateHelper.Callback callback) {
        this.callback = callback;
    }

    public void setCallback(JoinCallback joinCallback) {
        this.joinCallback = joinCallback;
    }

    /** Sends the join request, telling the join callback and the apply callback of its steps. */
    public void apply(View container, final GroupApplyHelper.ApplyCallback applyCallback) {
        // Captured now so the adapters below use the JoinCallback set at this moment, even if
        // another one is set before the answer arrives.
        final JoinCallback joined = joinCallback;
        // Replaces any Callback set earlier, so after apply the helper reports to this
        // applyCallback until setCallback is called again.
        setCallback(new GroupCreateHelper.Callback() {
            @Override
            public void onRequestStart() {
                applyCallback.onRequestStart();
            }

            @Override
            public void onWarningMessage(String message) {
                // A refusal reaches the JoinCallback as a message, not the apply callback.
                joined.onMessage(message);
            }

            @Override
            public void onErrorMessage(String message) {
                applyCallback.onError(message);
            }

            @Override
            public void onGroupJoined(Group group, String message) {
                applyCallback.onSent(group, message);
            }

            @Override
            public void onComplete() {
                applyCallback.onRequestEnd();
            }
        });
        join(container, new Listener() {
            @Override
            public void onStart() {
                joined.onStart();
            }

            @Override
            public void onResult(TData<String> result) {
                joined.onData(result);
                // Both callbacks receive every parsed answer, whatever its result.
                applyCallback.onRequestData(result);
            }

            @Override
            public void onSuccess() {
                joined.onSuccess();
            }

            @Override
            public void onFinish() {
                joined.onFinish();
            }
        });
    }

    public void join(View container, final Listener listener) {
        listener.onStart();
        // callback is used here without a null check, so setCallback must be called before join.
        callback.onRequestStart();
        new AsyncTask<Void, Void, TData<String>>() {
            @Override
            protected TData<String> doInBackground(Void... voids) {
                // Runs off the main thread; a null answer stays null and is handled on the main
                // thread.
                String answer = HttpUtils.get(ApiUrls.buildJoinByCodeUrl(group.getBbsid()));
                return answer == null ? null : JsonParser.getInstance().<TData<String>>fromJson(answer,
                        new TypeToken<TData<String>>() {
                        }.getType());
            }

            @Override
            protected void onPostExecute(TData<String> result) {
                // When there is no answer only the Callback hears of it: the Listener gets no
                // onResult, though it still gets onFinish.
                if (result == null) {
                    callback.onErrorMessage(activity.getString(R.string.group_join_failed));
                } else {
                    listener.onResult(result);
                    // For example, result 2 calls onResult, then onGroupJoined with the server's
                    // message, then onFinish and onComplete.
                    if (result.getResult() == 1) {
                        listener.onSuccess();
                    } else if (result.getResult() == 2) {
                        callback.onGroupJoined(group, result.getMsg());
                    } else {
                        // A missing message becomes an empty string, so the warning handler never
                        // receives null.
                        callback.onWarningMessage(result.getMsg() == null ? "" : result.getMsg());
                    }
                }
                // These two run after every outcome, the Listener first.
                listener.onFinish();
                callback.onComplete();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
