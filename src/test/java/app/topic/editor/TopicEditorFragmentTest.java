/*
 * Tests the topic editor that a web page opens through TopicWriteClient. The editor should post
 * the typed text and any picked pictures to the local server and then finish with RESULT_OK. Each
 * test starts from a logged-in account and a staged topic/add reply. It drives the editor through
 * its views and polls until the activity finishes. The test then reads what the server recorded:
 * the form fields and query of the post, or the contents of the uploaded files. Login and the
 * server property are undone after each test, so no state is carried into the next one.
 */
package app.topic.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.TopicEditorActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.jsbridge.handler.TopicWriteClient;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * A web page asks to write a topic in a group (CLIENT_WRITE_TOPIC); the editor posts what was typed
 * and returns the new topic.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicEditorFragmentTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        // Posting needs a logged-in account. The logout in the after-method undoes this, because
        // AccountManager is a shared singleton.
        AccountManager.getInstance().toLogin();
    }

    @After
    public void stopServer() {
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void pageOpensTheEditorAndTheTopicIsPosted() throws Exception {
        server.put("learn.example/topic/add", "{\"result\":1,\"msg\":\"ok\",\"data\":{}}");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The page's JSON uses the keys GroupId and Groupbbsid, spelled as shown. The bbsid b1 is
        // checked later in the post's query.
        new TopicWriteClient(page, null).handle("{\"GroupId\":\"g1\",\"Groupbbsid\":\"b1\"}");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(TopicEditorActivity.class.getName(), started.getComponent().getClassName());

        TopicEditorActivity editor = Robolectric.buildActivity(TopicEditorActivity.class, started).setup().get();
        ((EditText) editor.findViewById(R.id.etContent)).setText("Who plays chess?");
        editor.findViewById(R.id.btnSubmit).performClick();
        // Clicking submit starts a network post. The loop sleeps 50 ms and drains the main looper
        // until the editor finishes, for at most 100 passes, about 5 s.
        for (int i = 0; i < 100 && !editor.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        StandInServer.Recorded post = null;
        for (StandInServer.Recorded request : server.requests()) {
            if (request.path.endsWith("topic/add")) {
                post = request;
            }
        }
        assertEquals("Who plays chess?", post.fields.get("topicContent"));
        // The regex matches the whole query and keeps only what follows the last bbsid=, up to the
        // next &. For example, "x=1&bbsid=b1&y=2" becomes "b1".
        assertEquals("b1", post.query.replaceAll(".*bbsid=([^&]*).*", "$1"));
    }

    @Test
    public void twoPicturesOfATopicAreBothUploaded() throws Exception {
        server.put("learn.example/topic/add", "{\"result\":1,\"msg\":\"ok\",\"data\":{}}");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new TopicWriteClient(page, null).handle("{\"GroupId\":\"g1\",\"Groupbbsid\":\"b1\"}");
        TopicEditorActivity editor = Robolectric.buildActivity(TopicEditorActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ArrayList<AlbumItem> pictures = new ArrayList<>();
        for (String name : new String[]{"board.jpg", "notes.jpg"}) {
            File photo = new File(editor.getCacheDir(), name);
            // Each file holds its own name as bytes. The upload check can then tell the two files
            // apart by content, whatever field names the server gives them.
            Files.write(photo.toPath(), name.getBytes("UTF-8"));
            AlbumItem picture = new AlbumItem();
            picture.setMediaPath(photo.getPath());
            pictures.add(picture);
        }
        // The picker's answer goes straight to the fragment in android.R.id.content, as if the
        // image picker had returned. The pictures travel in the selectedBmp extra under
        // REQUEST_SELECT_IMAGES.
        editor.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(
                TopicEditorFragment.REQUEST_SELECT_IMAGES, Activity.RESULT_OK, new Intent().putExtra("selectedBmp", pictures));
        ((EditText) editor.findViewById(R.id.etContent)).setText("Today's board");
        editor.findViewById(R.id.btnSubmit).performClick();
        for (int i = 0; i < 100 && !editor.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(editor.isFinishing());
        Set<String> sent = new HashSet<>();
        // files maps each uploaded part to a path on disk. Reading those files gives back the
        // names written above.
        for (String file : server.request("learn.example/topic/add").files.values()) {
            sent.add(new String(Files.readAllBytes(new File(file).toPath()), "UTF-8"));
        }
        // Comparing sets makes the order of upload irrelevant. A lost or duplicated picture would
        // make the two sets differ.
        assertEquals(new HashSet<>(Arrays.asList("board.jpg", "notes.jpg")), sent);
    }
}
