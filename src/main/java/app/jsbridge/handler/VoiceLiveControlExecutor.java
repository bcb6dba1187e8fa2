/*
 * Lets a page control a voice live session. handle parses a VoiceControl and checks that the
 * page's liveId matches the live that is running. The player is checked for type 2 and the manager
 * for type 1, and a toast is shown on a mismatch. Type 1 opens VoiceActivity with the manager's
 * voice parameters; every other type maps controlCode to a player action.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.voicelive.ControlConfig;
import com.elnoren.mobile.live.voicelive.ControlConfig.CCEnum;
import com.elnoren.mobile.live.voicelive.VoiceActivity;
import com.elnoren.mobile.live.voicelive.VoiceControl;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.core.mobile.live.voice.VoiceLivePlayer;
import app.core.mobile.live.voice.VoiceLiveManager;
import app.common.json.JsonParser;
import app.common.util.ToastUtils;

/**
 * 语音直播控制
 */
@JsClientName(name = "CLIENT_VOICE_LIVE_CONTROL")
public class VoiceLiveControlExecutor extends BaseJsClient {

    public VoiceLiveControlExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        // Requests that arrive while the activity is finishing are dropped.
        if (activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(json)) {
            return;
        }

        VoiceControl voiceControl = JsonParser.getInstance().fromJson(json, VoiceControl.class);
        if (voiceControl == null) {
            return;
        }
        String liveId = voiceControl.getLiveId();
        ControlConfig controlConfig = voiceControl.getControlConfig();
        if (controlConfig == null) {
            return;
        }
        int audioLiveType = controlConfig.getAudioLiveType();
        // Types other than 1 and 2 skip both same-live checks but still reach the player branch
        // below.
        if (audioLiveType == 2 && (!VoiceLivePlayer.getInstance().isSameLive(liveId))) {
            ToastUtils.show(activity, R.string.vl_not_same_live);
            return;
        }

        if (audioLiveType == 1 && (!VoiceLiveManager.get(activity).isSameLive(liveId))) {
            ToastUtils.show(activity, R.string.vl_not_same_live);
            return;
        }

        // controlCode is used only outside type 1.
        int controlCode = controlConfig.getControlCode();
        if (audioLiveType == 1) {
            // Nothing opens unless the manager holds both live info and voice parameters.
            if (VoiceLiveManager.get(activity).getLiveInfo() == null || VoiceLiveManager.get(activity).getVoiceParams() == null) {
                return;
            }
            //调用原生控制直播
            Intent intent = new Intent(activity, VoiceActivity.class);
            intent.putExtra("voiceParams", VoiceLiveManager.get(activity).getVoiceParams());
            activity.startActivity(intent);
        } else {
            // The page's number is compared with each constant's ordinal, so reordering CCEnum
            // changes what each number does; a code that matches no constant does nothing.
            if (CCEnum.PAUSE.ordinal() == controlCode) {
                VoiceLivePlayer.getInstance().pause();
            } else if (CCEnum.PLAY.ordinal() == controlCode) {
                VoiceLivePlayer.getInstance().play();
            } else if (CCEnum.RELEASE.ordinal() == controlCode) {
                VoiceLivePlayer.getInstance().release();
                // Release both releases the player singleton and resets it.
                VoiceLivePlayer.getInstance().reset();
            } else if (CCEnum.MUTE.ordinal() == controlCode) {
                VoiceLivePlayer.getInstance().setMute(true);
            } else if (CCEnum.NOTE_MUTE.ordinal() == controlCode) {
                VoiceLivePlayer.getInstance().setMute(false);
            }
        }
    }

}
