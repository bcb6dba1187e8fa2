// Stand-in for the IM SDK (com.hyphenate), which can't be had: the callback of a message send or IM call.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
