package app.recorder.notedetail.present;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.selnevio.recordereditor.activity.ViewImageActivity;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.UploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.data.AudioUploadTask;
import app.recorder.editor.note.view.NoteDetailView;
import voicenote.controller.NoteModel;

/**
 * The note editor page's commands reach the bridge action named after them: a tapped picture
 * opens the picture viewer, and "saveNote" keeps a draft and starts its upload.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteEditPresenterImplTest {

    @Test
    public void pageCommandsReachTheirActions() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final WebView webView = new WebView(activity);
        final List<Object> results = new ArrayList<>();
        NoteDetailView view = (NoteDetailView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{NoteDetailView.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getActivity":
                            return activity;
                        case "getWebView":
                            return webView;
                        case "getNoteType":
                            return "1";
                        case "showResult":
                            results.add(args[0]);
                            return null;
                        default:
                            return null;
                    }
                });
        NoteModel model = (NoteModel) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{NoteModel.class}, (proxy, method, args) -> null);
        NoteEditPresenterImpl presenter = new NoteEditPresenterImpl(view, model);

        presenter.createNote(activity, "WEB_CLIENT_TO_APP",
                "{\"cmd\":\"openPreview\",\"fileType\":1,\"url\":\"https://files.example/a.png\"}");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("https://files.example/a.png", viewer.getStringArrayListExtra("images").get(0));

        presenter.createNote(activity, "WEB_CLIENT_TO_APP",
                "{\"cmd\":\"saveNote\",\"data\":{\"title\":\"Monday\",\"html\":\"<p>hi</p>\"}}");
        assertEquals(1, results.size());
        assertTrue((Boolean) results.get(0));
        Intent upload = shadowOf(activity).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        NoteInfo probe = new NoteInfo();
        probe.setNoteId(upload.getStringExtra("noteId"));
        NoteInfo draft = new AudioUploadTask(activity).findNote(probe);
        assertNotNull(draft);
        assertEquals("Monday", draft.getTitle());
    }
}
