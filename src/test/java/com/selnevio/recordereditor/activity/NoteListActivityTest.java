/*
 * Runs the voice-note flow from a web page to playback against a StandInServer that records every
 * request. openList() opens the note list through the page's CLIENT_OPEN_HYNOTE notification.
 * record() walks the list's New note, the note type screen and the recorder editor, feeding the
 * bound RecorderService a tiny audio file and answering its upload, then passes each result back
 * up the chain by hand. The tests count list rows and upload requests, check the saved note body,
 * and play one recording. Each test starts and stops its own server and clears the system property
 * that points the app at it.
 */
package com.selnevio.recordereditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.selnevio.recordereditor.service.MediaPlayerService;
import com.selnevio.recordereditor.service.RecorderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * The user's note list, opened by a page, makes voice notes through the note type screen: each is
 * recorded, its recording uploaded and the note saved; both are listed, and one plays.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteListActivityTest {

    /**
     * A new server per test, so the requests checked by a test are only that test's requests.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        // Points the app's API base at this server, so uploads and note saves land in
        // server.requests().
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        // Cleared before stopping, so a later test never reaches a stopped server through a
        // leftover property.
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void twoVoiceNotesAreRecordedListedAndOnePlays() throws Exception {
        NoteListActivity list = openList();
        record(list, "rec1", null);
        record(list, "rec2", null);
        ListView rows = list.getListView();
        // The list has one row beyond the notes, so two notes give 3 rows; the refusal test's
        // single note gives 2.
        assertEquals(3, rows.getAdapter().getCount());
        // Only upload requests that carry a file are counted, so any file-less call to the same
        // path is ignored.
        long uploads = server.requests().stream().filter(r -> r.path.equals("file-apis/upload") && !r.files.isEmpty()).count();
        assertEquals(2, uploads);
        assertTrue(server.request("notes.example/newnote/savenote").body.contains("recordFileUrl"));

        String recording = "http://files.example/download/rec1";
        // The recording URL is mapped onto the server the same way the app maps it; its 60000 ms
        // duration shows as "00:01:00" below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ApiUrls.forServer(recording)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application app = RuntimeEnvironment.getApplication();
        // Binding to MediaPlayerService is answered with this set-up instance's binder, since no
        // real service starts under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                Robolectric.setupService(MediaPlayerService.class).onBind(new Intent()));
        // Notes are not assumed to be in upload order, and the first note sits on row 1. So rec1
        // is row 1 when it is the first voice note, and row 2 otherwise.
        int row = list.voiceNotes.get(0).getContent().contains("rec1") ? 1 : 2;
        shadowOf(rows).performItemClick(row);
        // The clicked row opens PlayerActivity for a result; its intent is taken and built here,
        // since started activities never run on their own.
        Intent opened = shadowOf(list).getNextStartedActivityForResult().intent;
        final PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, opened).setup().get();
        await(() -> player.videoReady);
        assertEquals("00:01:00", player.totalTimeView.getText().toString());
        player.findViewById(R.id.play_btn).performClick();
        assertEquals(View.VISIBLE, player.pauseButton.getVisibility());
    }

    @Test
    public void aRefusedUploadIsToldAndFinishUploadsItAgain() throws Exception {
        NoteListActivity list = openList();
        // With a refusal, one note is still saved once the retry succeeds, giving 2 rows.
        record(list, "rec1", "The file server is full");
        assertEquals(2, list.getListView().getAdapter().getCount());
        long uploads = server.requests().stream().filter(r -> r.path.equals("file-apis/upload") && !r.files.isEmpty()).count();
        // Two uploads with files: the refused one and the one sent again on the second Finish.
        assertEquals(2, uploads);
    }

    /** The user's note list, opened by a page's CLIENT_OPEN_HYNOTE; the note server saves notes. */
    private NoteListActivity openList() {
        AccountManager.getInstance().openLoginUrl(null);
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://www.elnoren.example/page");
        params.html = "<html><body>page</body></html>";
        WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        // The notification is handled through posted work, so the idle is needed before the page
        // has started the list.
        page.fragment.new JsInterfaceBridge().postNotification("CLIENT_OPEN_HYNOTE", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        // Registered before the list is built, so any save the list or editor makes gets a
        // successful answer.
        server.put("notes.example/newnote/savenote", "{\"statu\":true}");
        return Robolectric.buildActivity(NoteListActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    /**
     * Records a voice note from the list's "New note"; the stand-in names its upload objectId. With
     * a refusal, the stand-in first refuses the upload with that message, which the editor shows,
     * and Finish is pressed again.
     */
    private void record(NoteListActivity list, String objectId, final String refusal) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<RecorderService> recorder = Robolectric.buildService(RecorderService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecorderService.class),
                recorder.get().onBind(new Intent(app, RecorderService.class).putExtra("recorderType", 2)));
        String accepted = "{\"status\":\"success\",\"objectid\":\"" + objectId + "\"}";
        // The upload answer names the objectId on success, or fails with the refusal as its msg.
        server.put("203.0.113.10/file-apis/upload", refusal == null ? accepted : "{\"status\":\"fail\",\"msg\":\"" + refusal + "\"}");

        list.findViewById(R.id.note_new_btn).performClick();
        Intent hubIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        SelectNoteTypeActivity hub = Robolectric.buildActivity(SelectNoteTypeActivity.class, hubIntent).setup().get();
        hub.findViewById(R.id.voice_note_btn).performClick();
        Intent editorIntent = shadowOf(hub).getNextStartedActivityForResult().intent;
        final RecorderEditorActivity editor = Robolectric.buildActivity(RecorderEditorActivity.class, editorIntent).setup().get();
        // The first press starts recording; the idle lets the service create its output path
        // before it is written.
        editor.findViewById(R.id.record_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Three bytes stand in for microphone input, so the upload has a non-empty file to send.
        try (FileOutputStream microphone = new FileOutputStream(recorder.get().handler.audioPaths.get(0))) {
            microphone.write(new byte[]{1, 2, 3});
        }
        // The same button, pressed again, finishes the recording and starts the upload.
        editor.findViewById(R.id.record_btn).performClick();
        if (refusal != null) {
            await(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
            // After a refusal the button stays enabled and the editor stays open, which is what
            // lets Finish be pressed again.
            assertTrue(editor.findViewById(R.id.record_btn).isEnabled() && !editor.isFinishing());
            server.put("203.0.113.10/file-apis/upload", accepted);
            editor.findViewById(R.id.record_btn).performClick();
        }
        await(editor::isFinishing);
        // Destroying the service after each recording keeps the next call to record() from reusing
        // its handler or paths.
        recorder.destroy();

        // Results go back innermost first: editor to note type screen, then that screen's result
        // to the list, which then reloads its notes.
        shadowOf(hub).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(list).receiveResult(hubIntent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each time so results
     * posted from background work run. It fails the test if the condition is still false after the
     * last try.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
