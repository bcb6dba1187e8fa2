/*
 * Stand-in for the image compression library's listener (top.zibin.luban), which is not served.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
