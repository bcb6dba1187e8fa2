/*
 * Drives the attachment video player end to end under Robolectric. open() plays a registered
 * one-minute media source through the web page's JS bridge handler, then builds the activity that
 * handler starts and returns its player. fullScreen() presses the fullscreen button and picks the
 * new player out of the activity's content frame. The tests then check the danmaku switch, the
 * send dialog, and that a sent danmaku is still shown when the whole screen is entered a second
 * time. Each test depends on the main looper being idled so posted work runs before assertions.
 */
package com.elnoren.videoplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.videoplayer.danmu.VideoDanmakuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import app.jsbridge.handler.VideoPlayerExtendHandler;

/**
 * A page's video attachment plays on the attachment player, whose "more" button opens the
 * player's settings; on the whole screen its switch shows and hides the danmaku.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentVideoPlayerTest {

    @Test
    public void aVideoAttachmentPlaysAndItsSettingsOpen() {
        String url = "https://video.example/lecture.mp4";
        AttachmentVideoPlayer player = open(url);
        // The player keeps the URL it was handed by the bridge exactly as given, so the field
        // equals the input string.
        assertTrue(player.isPlaying());
        assertEquals(url, player.url);
        player.getMoreButton().performClick();
        assertTrue(player.settingDialog.isShowing());
    }

    @Test
    public void fullScreenShowsTheDanmakuSwitchWhichTurnsThemOnAndOff() {
        AttachmentVideoPlayer player = open("https://video.example/talk.mp4");
        // Later assertions are made on the full-screen player, not the original one, because only
        // the full-screen instance shows the danmaku switch.
        AttachmentVideoPlayer full = fullScreen(player);
        VideoDanmakuView danmaku = full.findViewById(R.id.danmaku_view);
        assertEquals(View.VISIBLE, full.danmuLandSwitch.getVisibility());
        // On the whole screen the danmaku view starts hidden, so the first switch press shows it
        // and the second hides it again.
        assertEquals(View.GONE, danmaku.getVisibility());

        full.danmuLandSwitch.performClick();
        assertEquals(View.VISIBLE, danmaku.getVisibility());
        full.danmuLandSwitch.performClick();
        assertEquals(View.GONE, danmaku.getVisibility());
    }

    @Test
    public void aSentDanmakuShowsAndShowsAgainOnTheWholeScreen() {
        AttachmentVideoPlayer player = open("https://video.example/debate.mp4");
        AttachmentVideoPlayer full = fullScreen(player);
        // The switch must be turned on first so that the danmaku view is visible when the sent
        // text arrives.
        full.danmuLandSwitch.performClick();
        full.danmuSendButton.performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("Good point");
        // Pressing the dialog's positive button submits the typed text; the danmaku is added
        // through posted work, hence the idle that follows.
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Good point]", shown(full));

        // Going back leaves the whole screen; entering it again creates a fresh full-screen
        // player, which must still list the text sent before.
        full.findViewById(R.id.video_back).performClick();
        assertEquals("[Good point]", shown(fullScreen(player)));
    }

    /** Turns the player to the whole screen and gives the player shown there. */
    private static AttachmentVideoPlayer fullScreen(AttachmentVideoPlayer player) {
        player.findViewById(R.id.video_fullscreen).performClick();
        FrameLayout content = (FrameLayout) ((Activity) player.getContext()).findViewById(android.R.id.content);
        // The activity's own layout is child 0 of the content frame, and the full-screen player is
        // added after it as child 1.
        return (AttachmentVideoPlayer) content.getChildAt(1);
    }

    /** The texts of the danmaku that the player shows. */
    private static String shown(AttachmentVideoPlayer player) {
        List<CharSequence> texts = new ArrayList<>();
        ((VideoDanmakuView) player.findViewById(R.id.danmaku_view)).getCurrentVisibleDanmakus().forEachSync(d -> {
            texts.add(d.text);
            return 0;
        });
        return texts.toString();
    }

    /** Opens the video of url from a page, as the page's video attachment, and gives its player. */
    private AttachmentVideoPlayer open(String url) {
        // The shadow media player can prepare only sources registered this way; this one gets a
        // duration of 60000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>page</body></html>";
        WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();

        // A bridge message of type 2 with an att_video URL makes the handler start
        // AttachmentVideoActivity, which the next assertion checks.
        new VideoPlayerExtendHandler(page, page.fragment.getWebClient())
                .handle("{\"type\":2,\"att_video\":{\"url\":\"" + url + "\"}}");
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(AttachmentVideoActivity.class.getName(), intent.getComponent().getClassName());
        AttachmentVideoActivity screen = Robolectric.buildActivity(AttachmentVideoActivity.class, intent).setup().get();
        // Idling lets the activity's posted setup finish, so the player is in place and already
        // playing when returned.
        shadowOf(Looper.getMainLooper()).idle();

        // In the attachment activity the player is the first child of the content frame.
        return (AttachmentVideoPlayer) ((FrameLayout) screen.findViewById(android.R.id.content)).getChildAt(0);
    }
}
