/*
 * Chooses a player for the page's video JSON according to its type field. Type 1 hands the whole
 * string to WebVideoPlayerExtendActivity. Type 2 parses it as an Attachment and opens
 * AttachmentVideoActivity. Any other type, including a missing one, does nothing.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.player.web.WebVideoPlayerExtendActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_VIDEO_PLAYER_EXTEND")
public class VideoPlayerExtendHandler extends BaseJsClient {

    public VideoPlayerExtendHandler(Activity context, WebClient client) {
        super(context, client);
    }

    private void openAttachmentVideo(String params) {
        Attachment att = Attachment.getAttachmentFromJson(params);
        // Needs both a parsed attachment and its video part; if either is null, nothing opens.
        if (att == null || att.getAtt_video() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), AttachmentVideoActivity.class);
        intent.putExtra("videoAttachment",att);
        getActivity().startActivity(intent);
    }

    @Override
    public void handle(String data) {
        openVideoPlayer(data);
    }

    public void openVideoPlayer(String videoListString) {
        try {
            JSONObject jsonObject = new JSONObject(videoListString);
            // optInt gives 0 when type is absent or not a number, and 0 matches neither branch.
            int type = jsonObject.optInt("type");
            if (type == 1) {
                Intent intent = new Intent(getActivity(), WebVideoPlayerExtendActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("videoListString", videoListString);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            } else if (type == 2) {
                openAttachmentVideo(videoListString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
