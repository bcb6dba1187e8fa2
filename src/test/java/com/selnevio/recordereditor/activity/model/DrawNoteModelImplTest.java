package com.selnevio.recordereditor.activity.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.net.ApiUrls;
import server.StandInServer;
import voicenote.controller.ModelCallbacks;

/**
 * The whiteboard asks the server for a sync code once, shows its key, and stopping the sync
 * closes the class of the whole code.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawNoteModelImplTest {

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
    public void syncCodeIsAskedOnceAndTheClassIsStopped() throws Exception {
        // From the code "c7_k42" the callback receives only "k42", the part after the underscore,
        // while the stop request carries the full code.
        server.put("mobilelearn.example/sync/create", "{\"data\":{\"synccode\":\"c7_k42\"}}");
        server.put("mobilelearn.example/sync/stop", "{\"result\":1}");
        Context context = RuntimeEnvironment.getApplication();
        DrawNoteModelImpl model = new DrawNoteModelImpl();
        final List<String> keys = new ArrayList<>();
        ModelCallbacks.NoteCallback<String> callback = new ModelCallbacks.NoteCallback<String>() {
            @Override
            public void onSuccess(String key) {
                keys.add(key);
            }

            @Override
            public void onError(String error) {
                keys.add("error " + error);
            }
        };
        model.startSync(context, callback);
        // The key arrives through the main looper, so the wait idles it between 50 ms sleeps, up
        // to 100 times.
        for (int i = 0; i < 100 && keys.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("k42", keys.get(0));
        assertTrue(model.isSyncing());

        model.stopSync(context);
        // This wait only sleeps and never idles the looper, so the stop request must go out
        // without a main-thread step.
        for (int i = 0; i < 100 && server.request("mobilelearn.example/sync/stop") == null; i++) {
            Thread.sleep(50);
        }
        assertFalse(model.isSyncing());
        assertEquals("syncCode=c7_k42", server.request("mobilelearn.example/sync/stop").query);

        model.startSync(context, callback);
        // No wait before this check: the second start reports "k42" at once.
        assertEquals("k42", keys.get(1));
        // Exactly two sync requests were made, the create and the stop, so the second start sent
        // none.
        assertEquals(2, server.requests().stream().filter(r -> r.path.startsWith("sync/")).count());
    }
}
