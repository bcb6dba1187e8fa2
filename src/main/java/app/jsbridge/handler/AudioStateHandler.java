/*
 * Answers a page query for the audio player state: when the request is non-empty and the shared
 * player controller reports a status, that status is sent back to the page under the client name.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.mobile.subject.audioplayer.PlayStatus;
import com.fanzhou.ui.WebClient;

import com.elnoren.mobile.audioplayer.AudioPlayerController;
import app.jsbridge.JsClientName;
import app.common.json.JsonParser;
import app.common.util.StringUtils2;

@JsClientName(name = "CLIENT_AUDIO_STATE")
public class AudioStateHandler extends BaseJsClient {
    /**
     * Same text as the annotation's protocol name.
     */
    public static final String AUDIO_STATE = "CLIENT_AUDIO_STATE";

    public AudioStateHandler(Activity host, WebClient webClient) {
        super(host, webClient);
    }

    @Override
    public void handle(String jsonParams) {
        // The parameter content is never read, but an empty request is ignored and the page gets
        // no answer.
        if (StringUtils2.isEmpty(jsonParams)) return;
        PlayStatus playStatus = AudioPlayerController.getInstance().getPlayStatus();
        // With no status available nothing is sent back.
        if (playStatus == null) return;
        // The whole PlayStatus object is serialized and returned to the page as JSON through the
        // protocol name.
        String jsonStr = JsonParser.getInstance().toJson(playStatus);
        triggerJs(getClientName(), jsonStr);
    }
}
