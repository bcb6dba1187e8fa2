package com.elnoren.mobile.group.branch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicSubListFragment;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.main.mobile.topic.folder.FolderNavigator;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * A group's home loads the group and lists its topics from the server in one list; a tap opens the
 * topic with its group.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicListActivityTest {
    /**
     * Per test; each test registers its canned replies before building the activity.
     */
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
    public void loadsTheGroupAndListsItsTopics() throws Exception {
        // The title can only come from this reply, since the intent carries no name.
        server.put("learn.example/group/info", "{\"result\":1,\"data\":{\"id\":\"g1\",\"bbsid\":\"b1\",\"name\":\"Chess club\"}}");
        server.put("learn.example/topic/list", "{\"result\":1,\"data\":[{\"id\":42,\"uuid\":\"u42\",\"title\":\"Chess night\"}]}");
        // A page's CLIENT_OPEN_GROUP hands on the ids alone.
        Intent intent = FolderNavigator.navigate(RuntimeEnvironment.getApplication(), "g1", "b1", null, 0);
        TopicListActivity activity = Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
        ListView topics = null;
        // Bounded to 100 rounds of 50 ms. The fragment is looked up afresh each round because the
        // shown list is replaced once the group loads.
        for (int i = 0; i < 100 && (topics == null || topics.getAdapter() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            TopicSubListFragment shown = TopicListActivity.getSubListFragment(activity);
            // A missing fragment, or one without a view yet, gives null and keeps the loop going.
            topics = shown == null ? null : (ListView) shown.getView();
        }

        assertEquals("Chess club", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // The list of the loaded group takes the place of the one shown while it loaded.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment)).getChildCount());
        assertEquals("Chess night", topics.getAdapter().getItem(0));
        topics.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicBodyActivity.class.getName(), started.getComponent().getClassName());
        // The topic id 42 from the JSON arrives as a long in args, next to the parcelled Group
        // whose bbsid comes from the info reply.
        assertEquals(42, started.getBundleExtra("args").getLong("topicId"));
        assertEquals("b1", started.getBundleExtra("args").<Group>getParcelable("groupInfo").getBbsid());
    }
}
