/*
 * Stand-in for the RKCloud meeting SDK's (not served) answer to signing in.
 */
package com.rongkecloud.sdkbase.interfaces;

public interface InitCallBack {
    void onSuccess();

    void onFail(int errorCode);
}
