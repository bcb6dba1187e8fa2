/*
 * One shared instance for every context. The user id is read from AccountManager's current account
 * on each call, so it follows sign-in changes.
 */
package app.base.editor.user;

import android.content.Context;

import com.elnoren.study.account.AccountManager;

/**
 * The user the editors write for.
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    public static UserManager get(Context context) {
        return INSTANCE;
    }

    /** The signed-in user's id. */
    public String getUserId() {
        return AccountManager.getInstance().getAccount().getUid();
    }
}
