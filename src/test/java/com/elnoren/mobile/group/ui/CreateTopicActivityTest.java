/*
 * Drives topic creation end to end against a StandInServer. In the first test a bare activity
 * plays the web page that hands OpenCreateTopicExecutor a group. The editor it starts is filled in
 * and sent, and the recorded topic/add request is checked. The second test opens the editor
 * directly with a parsed Group, picks the "My resources" attach item and completes the
 * ResourceActivity it starts for a result. Each test runs between startServer, which points
 * ApiUrls at the server and logs in, and stopServer, which undoes both in reverse order.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.common.json.JsonParser;
import app.jsbridge.handler.OpenCreateTopicExecutor;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * A web page opens the topic editor for a group; the written topic is posted to the group. A resource
 * picked in "My resources" becomes the topic's attachment.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateTopicActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        // Set after the server starts, since url() is only known then, and before any activity is
        // built, so every request goes to this server.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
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
        // Stub keys carry a host prefix, while recorded paths are matched below by suffix, so both
        // must change together if the paths move.
        server.put("learn.example/topic/add", "{\"result\":1,\"msg\":\"ok\",\"data\":{\"topicId\":42}}");
        server.put("learn.example/group/info", "{\"result\":1,\"data\":{\"id\":\"g1\",\"bbsid\":\"b1\",\"groupAuth\":{}}}");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new OpenCreateTopicExecutor(page, null).handle("{\"groupId\":\"g1\",\"groupBBSId\":\"b1\"}");
        // The editor is started only after posted main-looper work runs, so the loop idles the
        // looper and checks for up to 100 rounds of 50 ms, about five seconds; on timeout started
        // stays null and building the editor fails.
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(page).getNextStartedActivity();
        }

        CreateTopicActivity editor = Robolectric.buildActivity(CreateTopicActivity.class, started).setup().get();
        ((EditText) editor.findViewById(R.id.etTitle)).setText("Chess night");
        EditText content = editor.findViewById(R.id.etContent);
        content.setText("Friday at seven");
        // The send click is made with the content field as the current focus, as it would be for a
        // user typing there.
        shadowOf(editor).setCurrentFocus(content);
        editor.findViewById(R.id.tvSend).performClick();
        // Waits up to five seconds, idling the main looper, for the editor to finish after the
        // topic/add response; the assertions below report a timeout.
        for (int i = 0; i < 100 && !editor.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        StandInServer.Recorded post = null;
        // If topic/add was called more than once the last one wins; its title and circleId must
        // match what was typed and the group id g1 given to the executor.
        for (StandInServer.Recorded request : server.requests()) {
            if (request.path.endsWith("topic/add")) {
                post = request;
            }
        }
        assertEquals("Chess night", post.fields.get("title"));
        assertEquals("g1", post.fields.get("circleId"));
    }

    @Test
    public void aResourcePickedInMyResourcesBecomesTheTopicsAttachment() throws Exception {
        server.put("mooc1-api.example/resource/search", "{\"data\":["
                + "{\"cataid\":\"100000015\",\"key\":\"r1\",\"content\":{\"title\":\"Optics\"}},"
                + "{\"cataid\":\"100000015\",\"key\":\"r2\",\"content\":{\"title\":\"Lenses\"}}]}");
        Bundle args = new Bundle();
        // The Group is parsed with JsonParser from the same JSON the group/info stub serves in the
        // first test, and passed in the "args" bundle under "groupInfo".
        args.putParcelable("groupInfo", JsonParser.get().fromJson("{\"id\":\"g1\",\"bbsid\":\"b1\",\"groupAuth\":{}}", Group.class));
        CreateTopicActivity editor = Robolectric.buildActivity(CreateTopicActivity.class, new Intent().putExtra("args", args)).setup().get();
        shadowOf(editor).setCurrentFocus(editor.findViewById(R.id.etContent));
        editor.findViewById(R.id.btnOperaPanel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The "My resources" position is found by walking buildAttachItems until its name resource
        // is attach_my, so reordering the attach items does not break the test; the walk has no
        // bound of its own.
        int mine = 0;
        while (editor.buildAttachItems().get(mine).getNameRes() != R.string.attach_my) {
            mine++;
        }
        ((GridView) editor.operationFragment.getView()).performItemClick(null, mine, mine);

        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CreateTopicActivity.REQUEST_RESOURCE, request.requestCode);
        ResourceActivity picker = Robolectric.buildActivity(ResourceActivity.class, request.intent).setup().get();
        // Gives the picker a calling activity so its result has somewhere to go.
        shadowOf(picker).setCallingActivity(editor.getComponentName());
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The search returns two resources but the list must reach three rows, and position 2 is
        // the row that yields Lenses, so one row comes before the results.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < 3); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.performItemClick(null, 2, 2);
        ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(1).performClick();

        // Exactly one attachment is present after the pick, and its JSON form carries the chosen
        // title Lenses, not Optics.
        assertEquals(1, editor.attachments.size());
        assertTrue(JsonParser.get().toJson(editor.attachments.get(0)).contains("Lenses"));
    }
}
