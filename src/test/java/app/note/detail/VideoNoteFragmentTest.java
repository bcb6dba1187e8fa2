package app.note.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.ui.CreateVideoNoteActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import app.net.ApiUrls;
import app.note.db.NoteDao;
import editor.EditorEvent;
import editor.webbridge.BaseFragment;
import server.StandInServer;

/**
 * Writing beside a video: marking the time puts the second the video stands at into the note,
 * once per second; leaving asks whether to save the note, and saves it or drops its draft as
 * chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoNoteFragmentTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; its url() is then handed to the app, so no
        // test depends on a fixed port.
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        // Runs the sign-in step before every test, so every screen below opens after it.
        AccountManager.getInstance().openLoginUrl(null);
    }

    @After
    public void stopServer() {
        // The property is cleared before the server stops, so a later test class never reads the
        // address of a server that is gone.
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void markingTheTimeKeepsTheSecondOnce() {
        VideoNoteFragment fragment = open();

        // Both taps fall on the same playback second, and the video never plays, so it stands at
        // 0. The list must end as [0], not [0, 0].
        fragment.getView().findViewById(R.id.tv_tick).performClick();
        fragment.getView().findViewById(R.id.tv_tick).performClick();

        assertEquals(Collections.singletonList(0L), fragment.selectedTimes);
        // Marking the time also gives the note its cid and creates the recorder; both must exist
        // afterwards.
        assertNotNull(fragment.cid);
        assertNotNull(fragment.recorder);
    }

    @Test
    public void leavingAndChoosingSaveSavesTheNote() throws Exception {
        // The reply is registered before the screen opens, so it is ready whenever the save
        // request arrives.
        server.put("note.example/note/save", "{\"result\":1}");
        VideoNoteFragment fragment = open();
        fragment.getView().findViewById(R.id.tv_tick).performClick();

        leaveAndChoose(fragment, "Save");
        // After Save the editor asks for the title and body again. The two further answers follow
        // the same order as in leaveAndChoose.
        answer(fragment.editorFragment, "Lecture 4");
        answer(fragment.editorFragment, "<p>Enzymes at 0s</p>");

        StandInServer.Recorded saved = null;
        // The save runs off the main thread, so the loop polls. It takes up to 100 rounds of 20
        // ms, about 2 s, draining main-looper tasks each round until the server has recorded the
        // request.
        for (int i = 0; i < 100 && saved == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            saved = server.request("note.example/note/save");
        }
        // The posted "note" field must carry both the page's body text and this note's cid.
        assertTrue(saved.fields.get("note").contains("Enzymes at 0s"));
        assertTrue(saved.fields.get("note").contains(fragment.cid));
    }

    @Test
    public void leavingAndChoosingDontSaveDropsTheDraft() throws Exception {
        VideoNoteFragment fragment = open();
        NoteDao drafts = NoteDao.getInstance(fragment.getActivity());
        // A draft is stored first, so the test can see the don't-save choice remove it.
        drafts.save(fragment.note);

        leaveAndChoose(fragment, "不保存");

        assertTrue(fragment.getActivity().isFinishing());
        // Don't-save leaves no draft under the note's cid and sends no save request to the server.
        assertFalse(drafts.exist(fragment.note.getCid()));
        assertNull(server.request("note.example/note/save"));
    }

    /** Opens the video note editor on a video, as the launcher does. */
    private static VideoNoteFragment open() {
        AttVideo file = new AttVideo();
        file.setUrl("https://cloud.example/video/lecture.mp4");
        Attachment video = new Attachment();
        video.setAttachmentType(29);
        video.setAtt_video(file);
        Intent intent = new Intent().putExtra("videoAttachment", video);
        CreateVideoNoteActivity activity = Robolectric.buildActivity(CreateVideoNoteActivity.class, intent).setup().get();
        // Idling runs the work the activity posted during setup, so the fragment is in place
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return (VideoNoteFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Presses back, lets the editor page hand over the note, and taps the choice of the save dialog. */
    private static void leaveAndChoose(VideoNoteFragment fragment, String choice) {
        fragment.getActivity().onBackPressed();
        answer(fragment.editorFragment, "Lecture 4");
        answer(fragment.editorFragment, "<p>Enzymes at 0s</p>");
        // The save dialog is a popup window, so it is found as the latest popup the application
        // showed, not in the activity's view tree.
        View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        button(dialog, choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the value back to the editor's latest question, as the editor page does. */
    private static void answer(BaseFragment editor, String value) {
        // The last pending callback is the newest question; answering an older one would resolve
        // the wrong request.
        EditorEvent event = editor.editorBridge.pendingCallbacks.get(editor.editorBridge.pendingCallbacks.size() - 1);
        // JsInterface is an inner class, so it is built from the bridge instance, the same object
        // the page's calls go through.
        editor.editorBridge.new JsInterface().onResult(event.getId(), value);
        // idleFor moves the main looper clock on by 20 ms, so work the answer posts with a short
        // delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The button in view whose text is the text. */
    private static View button(View view, String text) {
        // Depth-first search in child order. The text must match exactly; the first matching
        // Button wins, and null comes back when none matches.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
