/*
 * Fetches the current user's profile off the main thread. A new Thread does a blocking GET with
 * the puid in the query string, and Gson parses the reply into ResponseResult<UserProfile>. A
 * Handler on the main looper then hands success or failure to the callback. Context and the
 * account are read on the calling thread before the thread starts.
 */
package app.mine.center;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.common.util.HttpUtils;
import app.net.ApiUrls;

/**
 * Loads the signed-in user's profile from the server for the me tab.
 */
public class PersonPresenter {
    public static final String PROFILE_URL = ApiUrls.LEARN + "profile/me";

    public interface Callback {
        void onProfileLoaded(UserProfile profile);

        void onProfileFailed(String msg);
    }

    /** Answers on the main thread. */
    public void loadProfile(Context context, final Callback callback) {
        // Read up front so the worker needs no Context. It is the message used when the server
        // gives none.
        final String failed = context.getString(R.string.mine_profile_load_failed);
        // The puid is read once, when the call starts.
        final String url = PROFILE_URL + "?puid=" + AccountManager.getInstance().getAccount().getPuid();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseResult<UserProfile> result = null;
                try {
                    // The anonymous TypeToken subclass keeps the generic type, so Gson fills data
                    // as a UserProfile rather than a map.
                    result = new Gson().fromJson(HttpUtils.get(url), new TypeToken<ResponseResult<UserProfile>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // Copied to a final local because result is reassigned and so cannot be captured
                // by the inner Runnable.
                final ResponseResult<UserProfile> answer = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs a result code of 1. A reply with code 1 and null data
                        // still goes to onProfileLoaded.
                        if (answer != null && answer.getResult() == 1) {
                            callback.onProfileLoaded(answer.getData());
                        } else {
                            // Example: a reply with result 0 and msg "x" reports "x". A parse
                            // failure, or a reply without msg, reports the resource text.
                            callback.onProfileFailed(answer == null || answer.getMsg() == null ? failed : answer.getMsg());
                        }
                    }
                });
            }
        }).start();
    }
}
