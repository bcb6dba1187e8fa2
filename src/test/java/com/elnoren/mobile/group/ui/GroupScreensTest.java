/*
 * Covers five group screens, each against a StandInServer and the shared Group g1/b1 "Chess club"
 * built in startServer. The member list and member search are started from the intent that
 * GroupInfoActivity launches when one of its rows is clicked. The two topic-reply searches and the
 * forward's folder chooser are started with intents built here, as their callers would build them.
 * The helper await idles the main looper and awaitKeyword only sleeps; both let server responses
 * arrive before the assertions run.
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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.forward.FowordTopicFolderListActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * The member list and the member search, opened from the group's info page; the group screens
 * that no first-commit screen opens, started as their openers would: the search in a topic's
 * replies (both hosts) and the folder chooser of a forward.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {
    private StandInServer server;
    /**
     * Rebuilt before each test, so changes made by one test never reach another.
     */
    private Group group;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().toLogin();
        group = new Group();
        group.setId("g1");
        group.setBbsid("b1");
        group.setName("Chess club");
    }

    @After
    public void stopServer() {
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void membersOfTheGroupAreListed() throws Exception {
        server.put("learn.example/group/members", "{\"result\":1,\"data\":[{\"name\":\"Ann\"},{\"name\":\"Bob\"}]}");
        GroupMemberActivity activity = Robolectric.buildActivity(GroupMemberActivity.class, fromGroupInfo(R.id.tv_group_members)).setup().get();
        // The fragment's root view is itself the member list.
        ListView members = (ListView) activity.fragment.getView();
        await(members, 2);

        assertEquals("Bob", ((ContactPersonInfo) members.getAdapter().getItem(1)).getName());
    }

    @Test
    public void memberSearchListsTheMembersThatMatchAndHandsTheGroupBack() throws Exception {
        server.put("learn.example/group/members", "{\"result\":1,\"data\":[{\"name\":\"Ann\"},{\"name\":\"Bob\"},{\"name\":\"Ann Lee\"}]}");
        GroupMemberSearchActivity activity = Robolectric.buildActivity(GroupMemberSearchActivity.class, fromGroupInfo(R.id.tv_member_search)).setup().get();
        EditText search = activity.findViewById(R.id.et_search);
        search.setText("Ann");
        // Fires the search as the keyboard's search key would; the idle that follows runs the work
        // it posts.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        ListView found = (ListView) ((ViewGroup) activity.fragment.getView()).getChildAt(0);
        await(found, 2);

        // The server returns three members, and only Ann and Ann Lee, which contain Ann, are
        // listed, in response order.
        assertEquals(2, found.getAdapter().getCount());
        assertEquals("Ann Lee", ((ContactPersonInfo) found.getAdapter().getItem(1)).getName());
        // The request carries the id g1 of the shared group.
        assertTrue(server.request("learn.example/group/members").query.contains("groupId=g1"));
        activity.finish();
        // finish alone is enough to set the result, which holds the group in a "data" bundle under
        // "group".
        assertEquals("Chess club", shadowOf(activity).getResultIntent().getBundleExtra("data").<Group>getParcelable("group").getName());
    }

    @Test
    public void searchInATopicFindsItsReplies() throws Exception {
        server.put("learn.example/topic/replies", "{\"result\":1,\"data\":[{\"creater_name\":\"Ann\",\"content\":\"Chess at 8\"}]}");
        TopicBodySearchActivity activity = Robolectric.buildActivity(TopicBodySearchActivity.class, topicSearch(TopicBodySearchActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.et_search)).setText("Chess");
        // Only setText is done here, so the request has to follow the text change; awaitKeyword
        // waits for it before the list is polled.
        awaitKeyword();
        await(activity.findViewById(R.id.lv_topic_replies), 1);

        // Adapter items are strings built from creater_name, a colon and a space, then content.
        assertEquals("Ann: Chess at 8", ((ListView) activity.findViewById(R.id.lv_topic_replies)).getAdapter().getItem(0));
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("topic/replies") && r.query.contains("keyword=Chess")));
    }

    @Test
    public void newerSearchInATopicFindsItsReplies() throws Exception {
        server.put("learn.example/topic/replies", "{\"result\":1,\"data\":[{\"creater_name\":\"Bob\",\"content\":\"Chess at 9\"}]}");
        TopicBodySearchActivityNew activity = Robolectric.buildActivity(TopicBodySearchActivityNew.class, topicSearch(TopicBodySearchActivityNew.class)).setup().get();
        ((EditText) activity.findViewById(R.id.et_search)).setText("Chess");
        awaitKeyword();
        await(activity.findViewById(R.id.lv_topic_replies), 1);

        // This variant is checked only for sending the keyword and filling the list with one row.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("topic/replies") && r.query.contains("keyword=Chess")));
    }

    @Test
    public void aForwardChoosesTheTopicFolder() throws Exception {
        server.put("learn.example/topic/folders", "{\"result\":1,\"data\":[{\"id\":3,\"name\":\"Openings\"}]}");
        FowordTopicFolderListActivity activity = Robolectric.buildActivity(FowordTopicFolderListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FowordTopicFolderListActivity.class).putExtra("group", group)).setup().get();
        ListView folders = (ListView) activity.folderFragment.getView();
        await(folders, 1);
        // Tapping the first folder is expected to finish the chooser at once, so no wait follows.
        folders.performItemClick(null, 0, 0);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Openings", shadowOf(activity).getResultIntent().<TopicFolder>getParcelableExtra("folder").name);
    }

    /** What the group's info page opens from its row. */
    private Intent fromGroupInfo(int row) {
        // Builds a GroupInfoActivity for the shared group, passed under "group" in its "args"
        // bundle, clicks the given row and returns the intent that click started, or null if it
        // started nothing.
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, new Intent().putExtra("args", args)).setup().get();
        info.findViewById(row).performClick();
        return shadowOf(info).getNextStartedActivity();
    }

    private static Intent topicSearch(Class<?> screen) {
        Bundle args = new Bundle();
        // topicId is stored as a long and uuid as a string, under the same "args" keys the topic
        // screen test uses.
        args.putLong("topicId", 42);
        args.putString("uuid", "u42");
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("args", args);
    }

    private void awaitKeyword() throws InterruptedException {
        // Up to 100 sleeps of 50 ms without idling the main looper; on timeout it returns quietly,
        // and the await and assertions that follow report the failure.
        for (int i = 0; i < 100 && server.requests().stream().noneMatch(r -> r.path.equals("topic/replies") && r.query.contains("keyword=Chess")); i++) {
            Thread.sleep(50);
        }
    }

    private static void await(ListView list, int count) throws InterruptedException {
        // A null adapter also counts as not ready; after five seconds it returns without failing,
        // leaving the count assertions to report it.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < count); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
