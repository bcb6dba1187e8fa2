/*
 * Follows a group from its home screen to its info page and back. FolderNavigator builds the
 * TopicListActivity intent for group g7. Once the home has loaded its group, a title click starts
 * GroupInfoActivity for a result, and the test hands that result back with receiveResult.
 * Comparing the server's topic/list count before and after shows that the home reloads its topics
 * on return.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.branch.TopicListActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.main.mobile.topic.folder.FolderNavigator;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * The group home's title opens the group's info page, which shows the loaded group and gives it
 * back to the home when the user leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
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
    public void theGroupHomesTitleShowsTheGroupAndGetsItBack() throws Exception {
        server.put("learn.example/group/info", "{\"result\":1,\"data\":{\"id\":\"g7\",\"name\":\"Chess club\",\"mem_count\":12}}");
        Intent intent = FolderNavigator.navigate(RuntimeEnvironment.getApplication(), "g7", "b7", null, 0);
        TopicListActivity home = Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
        // getGroup stays null until group/info has been fetched and its callback run on the main
        // looper, so the title click has to wait for it.
        for (int i = 0; i < 100 && TopicListActivity.getGroup(home) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        home.findViewById(R.id.tvTitle).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(TopicListActivity.REQUEST_CODE_EDIT_GROUP, started.requestCode);
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, started.intent).setup().get();
        assertEquals("Chess club", ((TextView) info.findViewById(R.id.tv_group_name)).getText().toString());
        // "12 members" is built from mem_count 12 in the stubbed response.
        assertEquals("12 members", ((TextView) info.findViewById(R.id.tv_group_members)).getText().toString());

        // Given back, the group's topics are listed again.
        info.onBackPressed();
        // Counted after the back press and before the result is delivered, so only the reload
        // caused by receiveResult is measured; the assert then requires exactly one new request.
        long before = topicLists();
        shadowOf(home).receiveResult(started.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        for (int i = 0; i < 100 && topicLists() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(before + 1, topicLists());
        assertTrue(TopicListActivity.getResourceListFragment(home).isAdded());
    }

    private long topicLists() {
        // Recorded paths have no host prefix, so this matches "topic/list" exactly, while stub
        // keys carry learn.example/.
        return server.requests().stream().filter(r -> r.path.equals("topic/list")).count();
    }
}
