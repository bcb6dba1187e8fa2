/*
 * Stand-in for the Umeng push SDK (com.umeng.message), which can't be had here: the message tracker. It keeps the ids of the messages that were clicked.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class UTrack {
    private static final UTrack INSTANCE = new UTrack();

    public final List<String> clickedMessages = new ArrayList<>();

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }

    public static UTrack getInstance(Context context) {
        return INSTANCE;
    }

    public void trackMsgClick(UMessage msg) {
        // Only recorded here; the SDK reports the click to its server.
        clickedMessages.add(msg.msg_id);
    }
}
