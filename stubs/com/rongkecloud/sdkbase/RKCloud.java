/*
 * Stand-in for the base of the RKCloud meeting SDK (not served): it signs a user in to the
 * meeting host set before, without a network, and keeps whether it is up.
 */
package com.rongkecloud.sdkbase;

import android.content.Context;

import com.rongkecloud.sdkbase.interfaces.InitCallBack;

public class RKCloud {
    /** The failure code when no host is set or the user or token is empty. */
    public static final int ERROR_INIT = 1;

    private static String rootHost;
    private static String userId;
    private static boolean initSuccess;

    public static void setRootHost(String host, int port) {
        rootHost = host + ":" + port;
    }

    /** Signs the user in with the token; the callback hears at once how it went. */
    public static void init(Context context, String user, String token, InitCallBack callBack) {
        if (rootHost == null || user == null || user.isEmpty() || token == null || token.isEmpty()) {
            initSuccess = false;
            callBack.onFail(ERROR_INIT);
            return;
        }
        userId = user;
        initSuccess = true;
        callBack.onSuccess();
    }

    public static boolean isSDKInitSuccess() {
        return initSuccess;
    }

    public static void unInit() {
        initSuccess = false;
        userId = null;
    }
}
