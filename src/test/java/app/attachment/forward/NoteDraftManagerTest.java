/*
 * Checks the draft upload path from start to end. A Note saved through NoteDao is handed by its
 * cid to NoteDraftManager.syncNote, which posts it to the uploadDraft path that the StandInServer
 * answers with result 1. Setup points ApiUrls.SERVER_PROPERTY at the server and opens a login
 * before the test runs. Teardown clears the property again. The test then reads the recorded
 * upload and the note's local state.
 */
package app.attachment.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elnoren.mobile.note.Note;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiUrls;
import app.note.db.NoteDao;
import server.StandInServer;

/**
 * A note written and kept as a local draft is uploaded by the draft sync to the note server,
 * and once the server takes it the draft counts as in step.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteDraftManagerTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().openLoginUrl(null);
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aSavedDraftIsUploadedAndMarkedInStep() throws Exception {
        // The reply is registered before syncNote runs, so the upload finds an answer; result 1 is
        // the reply the sync must take as accepted.
        server.put("note.example/apis/note/uploadDraft", "{\"result\":1,\"data\":\"ok\"}");
        Context context = RuntimeEnvironment.getApplication();
        Note note = new Note();
        note.setCid("n-42");
        note.setTitle("Week 3 notes");
        note.setContent("Photosynthesis needs light.");
        NoteDao.getInstance(context).save(note);

        NoteDraftManager.getInstance(context).syncNote("n-42");

        // The sync finishes off the test thread. The loop waits up to 100 × 50 ms = 5 s, runs
        // main-looper tasks each round, and stops early once getLocalNotes is empty.
        for (int i = 0; i < 100 && NoteDao.getInstance(context).getLocalNotes().size() > 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StandInServer.Recorded upload = server.request("note.example/apis/note/uploadDraft");
        assertEquals("apis/note/uploadDraft", upload.path);
        assertEquals("Week 3 notes", upload.fields.get("title"));
        assertEquals("n-42", upload.fields.get("cid"));
        // puid is never set on the note, so the upload must add it from somewhere other than the
        // note itself.
        assertEquals("10001", upload.fields.get("puid"));
        assertTrue(NoteDao.getInstance(context).getLocalNotes().isEmpty());
        // The note stays in the store after upload; only its listing among local drafts ends, and
        // getIsSync of 1 marks it as in step.
        assertEquals(1, NoteDao.getInstance(context).getNote("n-42").getIsSync());
    }
}
