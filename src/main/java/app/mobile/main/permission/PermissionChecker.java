/*
 * Asks AccountManager whether the user is a guest. A signed-in user passes, and a guest gets an
 * optional toast and is sent to sign in.
 */
package app.mobile.main.permission;

import android.content.Context;

import com.elnoren.study.account.AccountManager;

import app.common.util.ToastUtils;

/**
 * Whether the user may post and subscribe: a guest may not and is sent to sign in.
 */
public class PermissionChecker {

    /**
     * quiet: true sends a guest to sign in without the toast.
     */
    public static boolean check(Context context, boolean quiet) {
        if (!AccountManager.getInstance().isGuest()) {
            return true;
        }
        if (!quiet) {
            ToastUtils.show(context, "请先登录");
        }
        // The sign-in screen opens even in quiet mode; only the toast is left out.
        AccountManager.getInstance().toLogin();
        return false;
    }
}
