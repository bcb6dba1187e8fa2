/*
 * Guards against a second call through VoiceCallManager's in-call flag. If a call is on, the user
 * sees a busy toast and nothing else happens. Otherwise the flag is set and a toast names the uid
 * being called. launchVoiceCall does exactly the same as start.
 */
package app.core.mobile.chat.util;

import android.content.Context;

import com.elnoren.mobile.chat.manager.VoiceCallManager;

import app.common.util.ToastUtils;

/**
 * Starts voice calls. The call service can't be had here: the call is marked as going on and the
 * user is told.
 */
public class VoiceCallLauncher {

    public static void start(Context context, String uid) {
        if (VoiceCallManager.isInCall()) {
            ToastUtils.show(context, "正在语音通话，请稍后再试");
            return;
        }
        // Once set, every further start shows the busy toast until the flag is cleared.
        VoiceCallManager.setInCall(true);
        ToastUtils.show(context, "正在呼叫 " + uid);
    }

    public static void launchVoiceCall(Context context, String uid) {
        start(context, uid);
    }
}
