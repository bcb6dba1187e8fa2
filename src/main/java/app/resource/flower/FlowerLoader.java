/*
 * Fetches users' flower counts on a new thread and parses the JSON with Gson into a ResponseResult
 * holding a list of UserFlower. The outcome is posted back to the main thread. There the callback
 * is skipped if the owner's lifecycle is destroyed. Otherwise a result of 1 counts as success, and
 * anything else is a failure, including a body that could not be parsed.
 */
package app.resource.flower;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.common.util.HttpUtils;
import app.net.ApiUrls;

/**
 * Loads users' flower counts from the server and hands them to the caller on the main thread,
 * unless the owner is destroyed by then.
 */
public class FlowerLoader {
    /**
     * The server path for user flowers; the query is appended per request.
     */
    public static final String USER_FLOWERS_URL = ApiUrls.LEARN + "flower/users";

    private static final FlowerLoader INSTANCE = new FlowerLoader();

    public interface FlowerCallback {
        void onFlowersLoaded(List<UserFlower> flowers);

        void onFlowersFailed(String msg);
    }

    public static FlowerLoader getInstance() {
        return INSTANCE;
    }

    public void loadFlowers(final LifecycleOwner owner, String uids, String puids, final FlowerCallback callback) {
        // uids and puids are appended exactly as given, so the caller must pass them in a form the
        // query string accepts.
        final String url = USER_FLOWERS_URL + "?uids=" + uids + "&puids=" + puids;
        // Created here, so the reply reaches the main thread whichever thread called loadFlowers.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = HttpUtils.get(url);
                ResponseResult<List<UserFlower>> result = null;
                try {
                    // The anonymous TypeToken keeps the nested generic type, which a plain Class
                    // cannot express.
                    result = new Gson().fromJson(json, new TypeToken<ResponseResult<List<UserFlower>>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the main-thread runnable can read it.
                final ResponseResult<List<UserFlower>> answer = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the result arrives, so a screen closed while the request
                        // ran gets no callback at all.
                        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                            return;
                        }
                        // For example, result 1 delivers the data list, while result 0 delivers
                        // the server's msg as a failure.
                        if (answer != null && answer.getResult() == 1) {
                            callback.onFlowersLoaded(answer.getData());
                        } else {
                            callback.onFlowersFailed(answer == null ? null : answer.getMsg());
                        }
                    }
                });
            }
        }).start();
    }
}
