/*
 * Starts web video playback for the page. handle passes the raw JSON string, unparsed, to
 * WebVideoPlayerActivity under the key videoListString.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.player.web.WebVideoPlayerActivity;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

@JsClientName(name = "CLIENT_VIDEO_PLAYER")
public class VideoPlayerHandler extends BaseJsClient {

    public VideoPlayerHandler(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * Starts SsvideoPlayerActivity with the same videoListString plus fixed extras: videoType 1,
     * canTraceAfter true, moduleId 6 and from set to webapp.
     */
    private void openSsVideoPlayer(String params) {
        Intent intent = new Intent(getActivity(), SsvideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("videoType", 1);
        bundle.putBoolean("canTraceAfter", true);
        bundle.putInt("moduleId", 6);
        bundle.putString("from", "webapp");
        bundle.putString("videoListString", params);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    @Override
    public void handle(String data) {
        openWebVideoPlayer(data);
    }

    /**
     * The string is not checked here, so null or empty input still starts the activity, which
     * reads it from the bundle.
     */
    public void openWebVideoPlayer(String videoListString) {
        Intent intent = new Intent(getActivity(), WebVideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("videoListString", videoListString);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }
}
