package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.core.mobile.live.voice.VoiceLiveManager;
import app.core.mobile.live.voice.VoiceLivePlayer;
import app.common.util.StringUtils2;

import org.json.JSONObject;

/**
 * 作用：同步语音直播最新状态
 */
@JsClientName(name = "CLIENT_VOICE_LIVE_STATUS")
public class VoiceLiveStatusClient extends BaseJsClient {

    /**
     * Handler that reports to JS whether a voice live is hosted, played, or absent.
     */
    public VoiceLiveStatusClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        if (activity.isFinishing()) {
            return;
        }
        String result = buildLiveStatusJson();
        triggerEvent(result);
    }

    /**
     * status 0 means neither id is set, 1 the manager's live id, 2 the player's live id. The
     * manager wins when both are set, and liveId is omitted for status 0.
     */
    private String buildLiveStatusJson() {
        String mLiveId = VoiceLiveManager.get(activity).getLiveId();
        String mlivePlayerId = VoiceLivePlayer.getInstance().getLiveId();
        JSONObject statusObj = new JSONObject();
        try {
            if (StringUtils2.isEmpty(mLiveId) && StringUtils2.isEmpty(mlivePlayerId)) {
                statusObj.put("status", 0);
            } else if (!StringUtils2.isEmpty(mLiveId)) {
                statusObj.put("liveId", mLiveId);
                statusObj.put("status", 1);
            } else if (!StringUtils2.isEmpty(mlivePlayerId)) {
                statusObj.put("liveId", mlivePlayerId);
                statusObj.put("status", 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusObj.toString();
    }
}
