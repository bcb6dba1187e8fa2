/*
 * Applies a play-status command from the web page to audio playback: the JSON payload is parsed
 * into a PlayStatus and passed to the shared AudioPlayerController singleton. Empty payloads
 * return before parsing, and a null parse result is dropped, so neither changes playback.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.mobile.subject.audioplayer.PlayStatus;
import com.fanzhou.ui.WebClient;

import com.elnoren.mobile.audioplayer.AudioPlayerController;
import app.jsbridge.JsClientName;
import app.common.json.JsonParser;
import app.common.util.StringUtils2;

/**
 * 控制音频播放
 */
@JsClientName(name = "CLIENT_AUDIO_CONTROL")
public class AudioControlClient extends BaseJsClient {
    public AudioControlClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        if (StringUtils2.isEmpty(data)) {
            return;
        }
        PlayStatus playStatus = JsonParser.get().fromJson(data, PlayStatus.class);
        if (playStatus != null) {
            AudioPlayerController.getInstance().applyPlayStatus(playStatus);
        }
    }
}
