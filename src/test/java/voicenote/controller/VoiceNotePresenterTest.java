/*
 * Runs VoiceNotePresenter and the note edit presenter against a local server whose canned
 * responses are keyed by host and path. Each test publishes the server's address through the
 * ApiUrls system property, then clears it and stops the server. Results arrive through callbacks
 * into lists, and await polls those lists while draining the main looper. The first test follows
 * one note through a first save, a second save with its id, and deletion by id while a local draft
 * exists.
 */
package voicenote.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.entity.NoteInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.data.AudioUploadTask;
import app.net.ApiUrls;
import app.recorder.editor.note.view.NoteDetailView;
import app.recorder.notedetail.present.NoteEditPresenterImpl;
import server.StandInServer;

/**
 * A voice note is saved to the note server (POST for a new one, PUT once it has an id), and
 * deleting it through the editor's presenter removes it on the server and its draft here. A video
 * uploaded by type comes back, like the other types, as a JSON string.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceNotePresenterTest {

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
    public void aNoteIsSavedThenDeleted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The save response carries statu true and noteid voice_1, and the callback keeps only
        // noteid, so the first entry in saved becomes voice_1.
        server.put("notes.example/newnote/savenote", "{\"statu\":true,\"noteid\":\"voice_1\"}");
        server.put("notes.example/newnote/deletenote", "{\"statu\":true}");
        VoiceNotePresenter model = new VoiceNotePresenter();
        final List<Object> saved = new ArrayList<>();
        // One callback serves both saves: success adds the returned noteid and error adds the
        // message, so either outcome grows the list that await watches.
        ModelCallbacks.ResultCallback<JSONObject> callback = new ModelCallbacks.ResultCallback<JSONObject>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject result) {
                saved.add(result.getString("noteid"));
            }

            @Override
            public void onError(String error) {
                saved.add(error);
            }
        };
        JSONObject body = new JSONObject();
        body.put("title", "Monday meeting");
        model.saveNote(body, callback);
        await(saved, 1);
        // The same body keeps its title and gains noteid, so the second request carries both.
        body.put("noteid", "voice_1");
        model.saveNote(body, callback);
        await(saved, 2);
        assertEquals("voice_1", saved.get(0));
        // The POST is found by searching the log for the first savenote request, while
        // server.request is expected to give the later PUT.
        StandInServer.Recorded first = server.requests().stream().filter(r -> r.path.equals("newnote/savenote")).findFirst().get();
        assertEquals("POST", first.method);
        assertTrue(first.body.contains("Monday meeting"));
        assertEquals("PUT", server.request("notes.example/newnote/savenote").method);

        NoteInfo draft = new NoteInfo();
        draft.setNoteId("voice_1");
        AudioUploadTask task = new AudioUploadTask(activity);
        // A local draft with the same id is stored so the test can check afterwards, through
        // findNote returning null, that deletion removed it too.
        task.saveNote(draft);
        final List<Object> shown = new ArrayList<>();
        // A dynamic proxy implements NoteDetailView with every method returning null, and keeps
        // only the second argument of each showResult call.
        NoteDetailView view = (NoteDetailView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{NoteDetailView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("showResult")) {
                        shown.add(args[1]);
                    }
                    return null;
                });
        // The test expects this call on voice_1 to send deletenote to the server and report its
        // outcome through showResult.
        new NoteEditPresenterImpl(view, model).openNoteById(activity, "voice_1");
        await(shown, 1);
        assertEquals("删除成功", shown.get(0));
        assertTrue(server.request("notes.example/newnote/deletenote") != null);
        assertNull(task.findNote(draft));
    }

    @Test
    public void aVideoUploadedByTypeComesBackAsAJsonString() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The upload answers with status success and objectid clip; the returned JSON is expected
        // to hold a url ending in that objectid and the file's size.
        server.put("203.0.113.10/file-apis/upload", "{\"status\":\"success\",\"objectid\":\"clip\"}");
        File video = new File(activity.getCacheDir(), "clip.mp4");
        // Three bytes are written so the reported filesize can be checked as 3.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        final List<Object> uploaded = new ArrayList<>();
        new VoiceNotePresenter().uploadFileWithType(video.getPath(), "3", new ModelCallbacks.ResultCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                uploaded.add(result);
            }

            @Override
            public void onError(String error) {
                uploaded.add(error);
            }
        });
        await(uploaded, 1);
        JSONObject attachment = JSON.parseObject((String) uploaded.get(0));
        assertEquals("http://files.example/download/clip", attachment.getString("url"));
        assertEquals(3L, attachment.getLongValue("filesize"));
    }

    /**
     * Polls up to 100 times, sleeping 50 ms and draining the main looper each round, about five
     * seconds in all. On timeout it returns quietly and leaves the caller's assertions to fail.
     */
    private static void await(List<Object> list, int size) throws InterruptedException {
        for (int i = 0; i < 100 && list.size() < size; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
