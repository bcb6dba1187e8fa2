/*
 * Plays an audio list sent from the web page as JSON. handle stores the payload and passes it to
 * checkWifiAndPlay. When the device is not on Wi-Fi, that method shows a dialog whose two buttons
 * either stop the player or go on to playAudio; on Wi-Fi it plays at once. playAudio parses the
 * payload into an AudioList, hands it to the shared player controller and marks the viewer
 * fragment ready. The stored payload lets a result for REQUEST_CODE_PLAYER replay the same list
 * through the same Wi-Fi check.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.subject.audioplayer.AudioList;
import com.fanzhou.ui.WebClient;

import app.common.json.JsonParser;
import app.common.util.StringUtils2;
import common.util.NetworkUtils2;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import app.jsbridge.JsClientName;
import app.mobile.ui.dialog.AlertDialogBuilder;

import java.util.ArrayList;

@JsClientName(name = "CLIENT_AUDIO_PLAYER")
public class AudioPlayerClient extends BaseJsClient {
    /**
     * Last payload received by handle, kept so onActivityResult can run it again; it is set before
     * the empty check, so it may hold an empty value.
     */
    public String lastPayload;
    public static final int REQUEST_CODE_PLAYER = 0xa010;

    public AudioPlayerClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void checkWifiAndPlay(final String payload) {
        // An empty payload ends the call before any parsing or dialog, which also covers a replay
        // before handle has stored anything usable.
        if (StringUtils2.isEmpty(payload)) return;
        AudioList audioList = JsonParser.getInstance().fromJson(payload, AudioList.class);
        if (audioList.getList() == null) {
            audioList.setList(new ArrayList<>());
        }
        if (NetworkUtils2.isNotWifi(getActivity())) {
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.setTitle(activity.getString(R.string.comment_reminder));
            builder.setMessage(activity.getString(R.string.network_not_wifi_hint));
            // The dialog cannot be cancelled, so the flow ends in one of the two buttons below.
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AudioPlayerController.getInstance().stop(getActivity(), 3);
                }
            });
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // playAudio parses the payload again rather than reusing the list built above.
                    playAudio(payload);
                }
            });
            builder.show();
        } else {
            playAudio(payload);
        }
    }

    private void playAudio(String payload) {
        AudioList audioList = JsonParser.getInstance().fromJson(payload, AudioList.class);

        // A missing list is replaced by an empty one so the controller always receives a list
        // object.
        if (audioList.getList() == null) {
            audioList.setList(new ArrayList<>());
        }
        AudioPlayerController.getInstance().play(activity, audioList);
        // The fragment may be absent, so readiness is set only when one exists.
        if (getViewerFragment() != null) {
            getViewerFragment().setReady(true);
        }
    }

    @Override
    public void handle(String payload) {
        // Stored before the empty check so a later activity result replays exactly what the page
        // last sent.
        this.lastPayload = payload;
        if (StringUtils2.isEmpty(payload)) return;
        checkWifiAndPlay(payload);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the player request code triggers a replay; the base class call above sees every
        // result.
        if (requestCode == REQUEST_CODE_PLAYER) {
            checkWifiAndPlay(lastPayload);
        }
    }
}
