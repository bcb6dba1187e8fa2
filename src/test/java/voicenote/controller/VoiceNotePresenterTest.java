package voicenote.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.entity.NoteInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.data.AudioUploadTask;
import app.net.ApiUrls;
import app.recorder.editor.note.view.NoteDetailView;
import app.recorder.notedetail.present.NoteEditPresenterImpl;
import server.StandInServer;

/**
 * A voice note is saved to the note server (POST for a new one, PUT once it has an id), and
 * deleting it through the editor's presenter removes it on the server and its draft here.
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
        // The save reply carries the noteid "voice_1", which the callback collects.
        server.put("notes.example/newnote/savenote", "{\"statu\":true,\"noteid\":\"voice_1\"}");
        server.put("notes.example/newnote/deletenote", "{\"statu\":true}");
        VoiceNotePresenter model = new VoiceNotePresenter();
        final List<Object> saved = new ArrayList<>();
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
        // Each await lets its save finish before the next one starts, so the requests are recorded
        // in order.
        await(saved, 1);
        // Adding the returned noteid to the same body turns the next save into a PUT.
        body.put("noteid", "voice_1");
        model.saveNote(body, callback);
        await(saved, 2);
        assertEquals("voice_1", saved.get(0));
        StandInServer.Recorded first = server.requests().stream().filter(r -> r.path.equals("newnote/savenote")).findFirst().get();
        assertEquals("POST", first.method);
        assertTrue(first.body.contains("Monday meeting"));
        // request returns the later PUT, while the stream above finds the first recorded savenote,
        // the POST.
        assertEquals("PUT", server.request("notes.example/newnote/savenote").method);

        NoteInfo draft = new NoteInfo();
        draft.setNoteId("voice_1");
        AudioUploadTask task = new AudioUploadTask(activity);
        task.saveNote(draft);
        final List<Object> shown = new ArrayList<>();
        // The proxy stands in for the whole NoteDetailView: every call returns null, and only
        // showResult's second argument is kept.
        NoteDetailView view = (NoteDetailView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{NoteDetailView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("showResult")) {
                        shown.add(args[1]);
                    }
                    return null;
                });
        // openNoteById with the saved note's id is expected to delete the note on the server and
        // remove the local draft.
        new NoteEditPresenterImpl(view, model).openNoteById(activity, "voice_1");
        await(shown, 1);
        assertEquals("删除成功", shown.get(0));
        assertTrue(server.request("notes.example/newnote/deletenote") != null);
        assertNull(task.findNote(draft));
    }

    /**
     * Polls until the list holds at least size entries, sleeping 50 ms and idling the main looper
     * so that posted callbacks run, for up to 100 rounds; on timeout it returns quietly and the
     * following asserts fail.
     */
    private static void await(List<Object> list, int size) throws InterruptedException {
        for (int i = 0; i < 100 && list.size() < size; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
