/*
 * Stand-in for the Umeng push SDK (com.umeng.message), which can't be had here: the device's tags. It keeps the tags it is given.
 */
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagManager {
    public final List<String> tags = new ArrayList<>();

    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    public void addTags(TCallBack callback, String... newTags) {
        // Kept only here and always reported ok at once; the SDK sends the tags to its server.
        tags.addAll(Arrays.asList(newTags));
        ITagManager.Result result = new ITagManager.Result();
        result.status = "ok";
        callback.onMessage(true, result);
    }
}
