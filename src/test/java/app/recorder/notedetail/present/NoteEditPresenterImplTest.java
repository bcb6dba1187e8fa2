package app.recorder.notedetail.present;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.selnevio.recordereditor.activity.DrawNoteActivity;
import com.selnevio.recordereditor.activity.ImageEditActivity;
import com.selnevio.recordereditor.activity.RecorderEditorActivity;
import com.selnevio.recordereditor.activity.SelectNoteTypeActivity;
import com.selnevio.recordereditor.activity.ViewImageActivity;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.UploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import app.data.AudioUploadTask;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * The recorder editor's page posts its commands to the presenter, which runs the bridge action
 * named after each: text is copied, a tapped picture opens the picture viewer, and "saveNote" keeps
 * a draft, starts its upload and hands the note back. The format at the page's cursor shows in the
 * font panel, whose buttons format the cursor's range; a picture drawn on or edited from the page
 * is uploaded and goes back into it.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteEditPresenterImplTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void pageCommandsReachTheirActions() {
        RecorderEditorActivity editor = openEditor();
        RecorderEditorActivity.JsBridgeInterface bridge = bridgeOf(editor);

        // copyText puts the data string on the system clipboard as the primary clip's first item.
        bridge.postNotification("WEB_CLIENT_TO_APP", "{\"cmd\":\"copyText\",\"data\":\"Agenda\"}");
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Agenda", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A preview with fileType 1 opens the image viewer with the URL first in its images list.
        bridge.postNotification("WEB_CLIENT_TO_APP",
                "{\"cmd\":\"openPreview\",\"fileType\":1,\"url\":\"https://files.example/a.png\"}");
        Intent viewer = shadowOf(editor).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("https://files.example/a.png", viewer.getStringArrayListExtra("images").get(0));

        bridge.postNotification("WEB_CLIENT_TO_APP",
                "{\"cmd\":\"saveNote\",\"data\":{\"title\":\"Monday\",\"html\":\"<p>hi</p>\"}}");
        // saveNote finishes the editor with RESULT_OK and starts UploadService. The service's
        // noteId extra then finds the locally kept draft, which carries the page's title.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent upload = shadowOf(editor).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        // The draft is looked up by a probe that carries only the note id.
        NoteInfo probe = new NoteInfo();
        probe.setNoteId(upload.getStringExtra("noteId"));
        NoteInfo draft = new AudioUploadTask(editor).findNote(probe);
        assertNotNull(draft);
        assertEquals("Monday", draft.getTitle());
    }

    @Test
    public void fontPanelShowsTheCursorsFormatAndFormatsItsRange() {
        RecorderEditorActivity editor = openEditor();
        // The selection event gives the format at the cursor, bold only, and the range, index 4
        // and length 6, that formatting then applies to.
        bridgeOf(editor).postNotification("NOTE_SELECTION_CHANGE",
                "{\"formater\":{\"bold\":true},\"range\":{\"index\":4,\"length\":6}}");
        ViewGroup panel = editor.findViewById(R.id.font_panel);
        // The first tap on the font button shows the panel; the second tap below hides it again.
        editor.findViewById(R.id.font_btn).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(panel.findViewWithTag("bold").isSelected());
        assertFalse(panel.findViewWithTag("italic").isSelected());

        // Tapping the selected bold turns it off. The page receives formatText with
        // [4,6,"bold",false]: start, length, format and new value.
        panel.findViewWithTag("bold").performClick();
        String command = shadowOf(editor.webView).getLastLoadedUrl();
        assertTrue(command, command.contains("\"cmd\":\"formatText\"") && command.contains("[4,6,\"bold\",false]"));
        editor.findViewById(R.id.font_btn).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void drawnAndEditedPicturesAreUploadedIntoThePage() throws Exception {
        final RecorderEditorActivity editor = openEditor();
        String item = "{\"fileType\":1,\"id\":\"item_3\",\"url\":\"https://files.example/a.png\"}";

        // Each step registers its own upload reply. The objectid decides which download address
        // the page must receive.
        server.put("203.0.113.10/file-apis/upload", "{\"status\":\"success\",\"objectid\":\"drawn\"}");
        bridgeOf(editor).postNotification("NOTE_DRAW_IMAGE", item);
        // The drawing board was started for a result; its intent is replayed to build the board.
        Intent draw = shadowOf(editor).getNextStartedActivityForResult().intent;
        DrawNoteActivity board = Robolectric.buildActivity(DrawNoteActivity.class, draw).setup().get();
        // Leaving through the board's back button produces the result that is handed back to the
        // editor.
        board.findViewById(R.id.top_menu_back).performClick();
        shadowOf(editor).receiveResult(draw, shadowOf(board).getResultCode(), shadowOf(board).getResultIntent());
        // The upload runs off the main thread. The wait lasts until the page receives insertObject
        // with the "drawn" download address, aimed at item_3.
        await(() -> shadowOf(editor.webView).getLastLoadedUrl().contains("files.example/download/drawn"));
        String command = shadowOf(editor.webView).getLastLoadedUrl();
        assertTrue(command, command.contains("\"cmd\":\"insertObject\"") && command.contains("item_3"));

        // Same item, new reply: the edit path must upload again and insert the "edited" address.
        server.put("203.0.113.10/file-apis/upload", "{\"status\":\"success\",\"objectid\":\"edited\"}");
        bridgeOf(editor).postNotification("NOTE_UPDATE_DATA", item);
        Intent edit = shadowOf(editor).getNextStartedActivityForResult().intent;
        ImageEditActivity picture = Robolectric.buildActivity(ImageEditActivity.class, edit).setup().get();
        picture.onBackPressed();
        shadowOf(editor).receiveResult(edit, shadowOf(picture).getResultCode(), shadowOf(picture).getResultIntent());
        await(() -> shadowOf(editor.webView).getLastLoadedUrl().contains("files.example/download/edited"));
        // Exactly two requests to the upload path carry files, one per picture; requests without
        // files are not counted.
        assertEquals(2, server.requests().stream().filter(r -> r.path.equals("file-apis/upload") && !r.files.isEmpty()).count());
    }

    /** The recorder editor, opened from the note type screen's "Voice note". */
    private static RecorderEditorActivity openEditor() {
        SelectNoteTypeActivity hub = Robolectric.buildActivity(SelectNoteTypeActivity.class).setup().get();
        hub.findViewById(R.id.voice_note_btn).performClick();
        // Pressing voice note starts the editor; the started intent is replayed to build it.
        return Robolectric.buildActivity(RecorderEditorActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    /** What the editor's page calls. */
    private static RecorderEditorActivity.JsBridgeInterface bridgeOf(RecorderEditorActivity editor) {
        WebView page = editor.findViewById(R.id.note_web_view);
        return (RecorderEditorActivity.JsBridgeInterface) shadowOf(page).getJavascriptInterface("androidjsbridge");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 rounds of 50 ms. It then checks once more, so a timeout fails with the
        // condition still false.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
