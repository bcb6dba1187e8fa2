package app.note.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateVideoNoteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * Writing a note beside a video opens the video note editor with the video and the notebook that
 * the note server gives for such notes.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoNoteLauncherTest {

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
    public void opensTheVideoNoteEditorWithTheServersNotebook() throws Exception {
        // The cid "nb-9" in this reply is what must come back in the started intent's noteBook
        // extra.
        server.put("note.example/notebook", "{\"result\":1,\"data\":{\"cid\":\"nb-9\",\"name\":\"Lectures\"}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Attachment video = new Attachment();
        video.setAttachmentType(29);

        VideoNoteLauncher.launch(activity, video);

        Intent started = null;
        // Polls up to 100 rounds of 50 ms, about 5 s, draining the main looper until the
        // launcher's intent shows up.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(CreateVideoNoteActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("nb-9", ((NoteBook) started.getParcelableExtra("noteBook")).getCid());
        assertEquals(29, ((Attachment) started.getParcelableExtra("videoAttachment")).getAttachmentType());
        // The notebook lookup must send exactly the query type=11 and nothing more.
        assertEquals("type=11", server.request("note.example/notebook").query);
    }
}
