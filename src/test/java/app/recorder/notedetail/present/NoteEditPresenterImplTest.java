package app.recorder.notedetail.present;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.selnevio.recordereditor.activity.RecorderEditorActivity;
import com.selnevio.recordereditor.activity.SelectNoteTypeActivity;
import com.selnevio.recordereditor.activity.ViewImageActivity;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.UploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.AudioUploadTask;

/**
 * The recorder editor's page posts its commands to the presenter, which runs the bridge action
 * named after each: text is copied, a tapped picture opens the picture viewer, and "saveNote" keeps
 * a draft, starts its upload and hands the note back.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteEditPresenterImplTest {

    @Test
    public void pageCommandsReachTheirActions() {
        SelectNoteTypeActivity hub = Robolectric.buildActivity(SelectNoteTypeActivity.class).setup().get();
        hub.findViewById(R.id.voice_note_btn).performClick();
        RecorderEditorActivity editor = Robolectric.buildActivity(RecorderEditorActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        WebView page = editor.findViewById(R.id.note_web_view);
        RecorderEditorActivity.JsBridgeInterface bridge =
                (RecorderEditorActivity.JsBridgeInterface) shadowOf(page).getJavascriptInterface("androidjsbridge");

        bridge.postNotification("WEB_CLIENT_TO_APP", "{\"cmd\":\"copyText\",\"data\":\"Agenda\"}");
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Agenda", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        bridge.postNotification("WEB_CLIENT_TO_APP",
                "{\"cmd\":\"openPreview\",\"fileType\":1,\"url\":\"https://files.example/a.png\"}");
        Intent viewer = shadowOf(editor).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("https://files.example/a.png", viewer.getStringArrayListExtra("images").get(0));

        bridge.postNotification("WEB_CLIENT_TO_APP",
                "{\"cmd\":\"saveNote\",\"data\":{\"title\":\"Monday\",\"html\":\"<p>hi</p>\"}}");
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent upload = shadowOf(editor).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        NoteInfo probe = new NoteInfo();
        probe.setNoteId(upload.getStringExtra("noteId"));
        NoteInfo draft = new AudioUploadTask(editor).findNote(probe);
        assertNotNull(draft);
        assertEquals("Monday", draft.getTitle());
    }
}
