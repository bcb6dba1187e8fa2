/*
 * Thin adapter from PersonPresenter's profile callbacks to its own Callback: a loaded profile goes
 * to onSuccess, a failure message to onError.
 */
package lib.app.net.mine.center;

import android.content.Context;

import com.elnoren.mobile.group.UserProfile;

import app.mine.center.PersonPresenter;

/**
 * Loads the signed-in user's profile through {@link PersonPresenter}.
 */
public class UserProfileLoader {

    public interface Callback {
        void onSuccess(UserProfile userProfile);

        void onError(String result);
    }

    public void load(Context context, final Callback callback) {
        // A new presenter for each call; the callback runs whenever the presenter reports, on
        // whatever thread it uses.
        new PersonPresenter().loadProfile(context, new PersonPresenter.Callback() {
            @Override
            public void onProfileLoaded(UserProfile profile) {
                callback.onSuccess(profile);
            }

            @Override
            public void onProfileFailed(String msg) {
                callback.onError(msg);
            }
        });
    }
}
