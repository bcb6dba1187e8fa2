/*
 * Exercises ViewAttachmentNewVoice, the view for an attachment of type 26 holding an AttVoice,
 * together with the VoiceHelper and AudioPlayerController singletons that play audio.
 * ShadowMediaPlayer is given the length of each URL before playback so players can prepare in the
 * test. Each view sits in a plain AppCompatActivity whose window is marked visible by hand.
 * playingVoiceView builds such a view and taps it until VoiceHelper reports playing. The tests
 * then check that the sleep timer, or another player starting, returns VoiceHelper to idle and
 * disables the seek bar.
 */
package com.elnoren.mobile.note.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.subject.audioplayer.AudioList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;

/**
 * A voice that was never uploaded shows so; tapping the status retries the upload, and a file
 * that is gone ends in the failed state that offers another retry. The sleep timer stops a voice
 * that plays, and so does web audio that starts in its place; its view shows it stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewAttachmentNewVoiceTest {

    @Test
    public void retryingAVoiceWhoseFileIsGoneShowsTheFailure() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewAttachmentNewVoice view = new ViewAttachmentNewVoice(activity);
        activity.setContentView(view);
        // The view hears of uploads while its window shows; the test window reports itself hidden.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        AttVoice voice = new AttVoice();
        // The local path points into the cache directory at a file that is never created.
        voice.setLocal_Path(activity.getCacheDir() + "/gone.amr");
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(26);
        attachment.setAtt_voice(voice);
        // Progress, the current id and then the attachment are set, after which the status must
        // read as not uploaded.
        view.setShowProgress(true);
        view.setCurrentId("note-1");
        view.setAttachment(attachment);
        shadowOf(Looper.getMainLooper()).idle();
        TextView status = view.findViewById(R.id.tvStatus);
        assertEquals(activity.getString(R.string.voiceattachment_unupload), status.getText().toString());

        // Tapping ll_progess starts the retry, and the loop waits up to about five seconds for the
        // status to change to the failed text.
        view.findViewById(R.id.ll_progess).performClick();

        for (int i = 0; i < 100 && !status.getText().toString().equals(activity.getString(R.string.voiceattachment_upload_failed)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.voiceattachment_upload_failed), status.getText().toString());
    }

    @Test
    public void theSleepTimerStopsAPlayingVoiceAndTheViewShowsIt() throws Exception {
        ViewAttachmentNewVoice view = playingVoiceView(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        assertTrue(view.seekBar.isEnabled());

        // Sets a 1000 ms timer, and idling the looper for two seconds lets it fire while the 60
        // second voice is still playing.
        AudioPlayerController.getInstance().setTimer(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(VoiceHelper.STATE_IDLE, VoiceHelper.getInstance().getPlayState());
        assertFalse(view.seekBar.isEnabled());
    }

    @Test
    public void webAudioStartedInPlaceOfAPlayingVoiceStopsItAndTheViewShowsIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Registers a 30 000 ms length for the web audio URL before any player asks for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://res.example/a1.mp3"),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        ViewAttachmentNewVoice view = playingVoiceView(activity);

        AudioList.Audio audio = new AudioList.Audio();
        audio.id = "a1";
        audio.url = "https://res.example/a1.mp3";
        AudioList list = new AudioList();
        list.setList(Collections.singletonList(audio));
        // Starting a one-item list in the controller must stop the voice: after idling,
        // VoiceHelper must be idle and the view's seek bar disabled.
        AudioPlayerController.getInstance().play(activity, list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VoiceHelper.STATE_IDLE, VoiceHelper.getInstance().getPlayState());
        assertFalse(view.seekBar.isEnabled());
    }

    /** A voice attachment's view in the activity, played by a tap. */
    private static ViewAttachmentNewVoice playingVoiceView(AppCompatActivity activity) {
        ViewAttachmentNewVoice view = new ViewAttachmentNewVoice(activity);
        activity.setContentView(view);
        // The window is marked visible here too, so the view reacts to the player as it does in
        // the first test.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Registers a 60 000 ms length for the voice URL, matching setVoiceLength(60), which is in
        // seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://voice.example/lecture.amr"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        AttVoice voice = new AttVoice();
        voice.setObjectId("o-1");
        voice.setUrl("https://voice.example/lecture.amr");
        voice.setVoiceLength(60);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(26);
        attachment.setAtt_voice(voice);
        view.setAttachment(attachment);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Fails at this point if the tap did not start playback, so both callers begin with a
        // voice that is playing.
        assertEquals(VoiceHelper.STATE_PLAYING, VoiceHelper.getInstance().getPlayState());
        return view;
    }
}
